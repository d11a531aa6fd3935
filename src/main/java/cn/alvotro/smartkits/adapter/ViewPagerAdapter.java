/*
 * Supplies up to three caller-built pages to a ViewPager and fills each page's ImageView with a
 * bitmap when the page is created. The address string for each position picks the source. An empty
 * string, or one whose second comma field is not "ok", gives the bundled default drawable. A value
 * of "ok" loads a file saved earlier on external storage. Bitmaps exist only while their page is
 * attached: instantiateItem decodes and records them, and destroyItem detaches, forgets and
 * recycles them, so a page that comes back is decoded again.
 */
package cn.alvotro.smartkits.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.alvotro.smartkits.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * Page views indexed by position; the list is held as given, not copied, and its size is the
	 * page count.
	 */
	public ArrayList<View> views;
	private Activity activity;
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * Indexed by position, as is imageViews, so the adapter handles only positions 0 to 2.
	 */
	private int[] pics = { R.drawable.life, R.drawable.life2, R.drawable.life3 };// 默认图片

	public int[] imageViews = { R.id.imageView1, R.id.imageView2,
			R.id.imageView3 };

	// 图片地址
	private String img1 = "";
	private String img2 = "";
	private String img3 = "";

	/**
	 * Each address is either empty or comma-separated text whose second field is checked against
	 * "ok", e.g. "a,ok" uses the downloaded file and "a,no" uses the default.
	 */
	public ViewPagerAdapter(ArrayList<View> views, Activity activity,
			String _img1, String _img2, String _img3) {
		this.views = views;
		this.activity = activity;
		img1 = _img1;
		img2 = _img2;
		img3 = _img3;
	}

	@Override
	public int getCount() {
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	/**
	 * Picks the bitmap for the position, shows it in that page's ImageView, attaches the page and
	 * returns the view itself as the page key, which isViewFromObject matches by identity. A
	 * missing or undecodable file leaves temp null, so that page shows no image.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		Bitmap temp = null;
		if (position == 0) {
			if ("".equals(img1)) {
				temp = readBitMap(activity, pics[position]);
			} else {
				// A non-empty address must contain a comma, because index 1 of the split is read.
				String isok = img1.split(",")[1];
				if (isok.equals("ok")) {
					temp = getDiskBitmap("downloadImage1");
				} else {
					temp = readBitMap(activity, pics[position]);
				}
			}

		} else if (position == 1) {
			if ("".equals(img2)) {
				temp = readBitMap(activity, pics[position]);
			} else {
				String isok = img2.split(",")[1];
				if (isok.equals("ok")) {
					temp = getDiskBitmap("downloadImage2");
				} else {
					temp = readBitMap(activity, pics[position]);
				}
			}
		} else if (position == 2) {
			if ("".equals(img3)) {
				temp = readBitMap(activity, pics[position]);
			} else {
				String isok = img3.split(",")[1];
				if (isok.equals("ok")) {
					temp = getDiskBitmap("downloadImage3");
				} else {
					temp = readBitMap(activity, pics[position]);
				}
			}
		}
		// 获取指定索引的图片view
		ImageView image = (ImageView) views.get(position).findViewById(
				imageViews[position]);
		image.setImageBitmap(temp);
		// Every decoded bitmap is appended here; destroyItem removes and recycles it with its page.
		bitmaps.add(temp);
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}

	// 获取已下载的图片文件
	private Bitmap getDiskBitmap(String pathString) {

		// Files are named downloadImage1 to downloadImage3 inside smartkitsImage on external
		// storage; an absent file or a failed decode returns null.
		String uri = Environment.getExternalStorageDirectory() + "/smartkitsImage/" + pathString;
		Bitmap bitmap = null;
		try {
			File file = new File(uri);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(uri);
			}
		} catch (Exception e) {
		}
		return bitmap;

	}

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept: a 200x100 bitmap asked to
	 * become 100x100 gets factors 0.5 and 1.0. Filtering is on for smoother output.
	 */
	protected Bitmap scaleImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽，高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		// 取得想要缩放的matrix参数

		Matrix matrix = new Matrix();

		matrix.reset();

		matrix.postScale(scaleWidth, scaleHeight);

		// 得到新的图片

		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);

	}

	// 以最省内存的方式读取本地资源的图片
	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		((ViewPager) container).removeView(views.get(position));
		// 释放该页的图片，重新显示时instantiateItem会再读取
		ImageView image = (ImageView) views.get(position).findViewById(
				imageViews[position]);
		// instanceof is false for a null drawable, so a page with no image yields null here.
		Bitmap bitmap = image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image
				.getDrawable()).getBitmap() : null;
		// 已被清理(clearall)的页没有图片
		if (bitmap != null) {
			// Cleared before recycling so the view never draws a recycled bitmap.
			image.setImageBitmap(null);
			bitmaps.remove(bitmap);
			bitmap.recycle();
		}
	}

	@Override
	public void setPrimaryItem(View container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

}
