/*
 * Lists Face entries with a round avatar and a nickname, tinting the selected row. getView asks
 * getFace for a bitmap. Default avatars are decoded from resources, scaled, and cached under the
 * resource id's text. Network avatars are looked up in LruImageCache by path and, on a miss,
 * fetched through the RequestQueue. A finished download stores the scaled bitmap and calls
 * notifyDataSetChanged, so getView runs again and finds it in the cache. The loading set, shared
 * with the callbacks, keeps at most one request per path in flight.
 */
package cn.alvotro.smartkits.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvotro.smartkits.Main_SafeActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.Face;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.ImageUtil;
import cn.alvotro.smartkits.util.LruImageCache;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 健康页选择宝贝的列表：圆形头像 + 昵称，选中的一行高亮。
 * 头像缓存在 LruImageCache 中，键为头像相对路径，没有头像时为默认图片的资源 id
 */
public class Faces_ShareWXAdapter extends BaseAdapter {

	private RequestQueue queue;
	private List<Face> faces;
	private Context context;
	private LruImageCache lruImageCache = LruImageCache.instance();
	/** 正在下载的头像，避免重复请求 */
	private Set<String> loading = new HashSet<String>();
	/**
	 * Avatar edge length in dp, converted to pixels with DensityUtils.dip2px before scaling.
	 */
	private int tousize = 30;

	public Faces_ShareWXAdapter(RequestQueue queue, List<Face> faces, Context context) {
		this.queue = queue;
		this.faces = faces;
		this.context = context;
	}

	@Override
	public int getCount() {
		return faces.size();
	}

	@Override
	public Object getItem(int position) {
		return faces.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.faces_sharewx_item, null);
			holder = new ViewHolder();
			holder.face_img = (ImageView) convertView.findViewById(R.id.face_img);
			holder.face_name = (TextView) convertView.findViewById(R.id.face_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Face face = faces.get(position);
		holder.face_name.setText(face.getNickname());
		// The colour is set on every bind, including unselected rows, because a recycled view
		// keeps its last background.
		convertView.setBackgroundColor(face.isIsseleted() ? 0xffd6eefa : 0xffffffff);
		Bitmap bitmap = getFace(face);
		// A null bitmap, which happens while a download is pending, clears the image so a recycled
		// row does not show the previous avatar.
		holder.face_img.setImageBitmap(bitmap == null ? null : Main_SafeActivity.toRoundBitmap(bitmap));
		return convertView;
	}

	/** 取头像：缓存中没有时，默认图片直接缩放缓存，网络头像下载后缓存并刷新列表 */
	private Bitmap getFace(Face face) {
		final String facePath = face.getFacePath();
		final int size = DensityUtils.dip2px(context, tousize);
		if ("".equals(facePath)) {
			// sex must not be null here. "1" selects beibei and anything else selects griluserche.
			int imagePath = face.getSex().equals("1") ? R.drawable.beibei : R.drawable.griluserche;
			// Keyed by the resource id as decimal text, so the drawable is decoded and scaled only
			// when it is missing from the cache.
			Bitmap bitmap = lruImageCache.getBitmap(imagePath + "");
			if (bitmap == null) {
				Bitmap empty_photo = BitmapFactory.decodeResource(context.getResources(), imagePath);
				bitmap = ImageUtil.Narrowpicture(empty_photo, size, size);
				lruImageCache.putBitmap(imagePath + "", bitmap);
			}
			return bitmap;
		}
		Bitmap bitmap = lruImageCache.getBitmap(facePath);
		// add returns false when the path is already loading, so repeated binds during a download
		// send no second request and the method returns null.
		if (bitmap == null && loading.add(facePath)) {
			ImageRequest imageRequest = new ImageRequest(
					context.getResources().getString(R.string.imgdomain) + facePath,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							loading.remove(facePath);
							// Stored under the bare path, the same key the lookup above uses.
							lruImageCache.putBitmap(facePath, ImageUtil.Narrowpicture(response, size, size));
							notifyDataSetChanged();
						}
					}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Only frees the path. The row stays blank until a later getView tries
							// the download again.
							loading.remove(facePath);
						}
					});
			queue.add(imageRequest);
		}
		return bitmap;
	}

	static class ViewHolder {
		ImageView face_img;
		TextView face_name;
	}
}
