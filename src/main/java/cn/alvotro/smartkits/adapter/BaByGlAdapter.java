/*
 * Binds a list of Shebei devices to list rows, each showing the title, appellation, validity time
 * and a face image. A face with an empty path falls back to one of two bundled drawables chosen by
 * sex. Any other face is fetched through Volley's ImageLoader, using the supplied RequestQueue and
 * the shared LruImageCache.
 */
package cn.alvotro.smartkits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.Shebei;
import cn.alvotro.smartkits.util.LruImageCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.List;

/**
 * 宝贝管理列表: 每台设备一行, 显示头像、宝贝昵称、我的称呼和有效期.
 */
public class BaByGlAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so the caller's later changes show after notifyDataSetChanged.
	 */
	private List<Shebei> shebeiList;
	private RequestQueue mQueue;

	public BaByGlAdapter(Context context, List<Shebei> shebeiList, RequestQueue mQueue) {
		this.context = context;
		this.shebeiList = shebeiList;
		this.mQueue = mQueue;
	}

	@Override
	public int getCount() {
		return shebeiList.size();
	}

	@Override
	public Object getItem(int position) {
		return shebeiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Recycled rows are reused as they are, so every text and image below is set again on
			// each bind.
			view = LayoutInflater.from(context).inflate(R.layout.babygl_item, null);
		}
		Shebei shebei = shebeiList.get(position);
		ImageView babygl_face = (ImageView) view.findViewById(R.id.babygl_face);
		TextView babygl_name = (TextView) view.findViewById(R.id.babygl_name);
		TextView babygl_chenghu = (TextView) view.findViewById(R.id.babygl_chenghu);
		TextView babygl_period = (TextView) view.findViewById(R.id.babygl_period);
		babygl_name.setText(shebei.getTitle());
		babygl_chenghu.setText("我是" + shebei.getAppellation());
		babygl_period.setText("有效期:" + shebei.getValidity_time());
		// Only an exactly empty face string takes this branch. Sex "1" picks beibei and any other
		// value picks griluserche.
		if ("".equals(shebei.getFace())) {
			// 没有头像时按性别显示默认头像
			if ("1".equals(shebei.getSex())) {
				babygl_face.setImageResource(R.drawable.beibei);
			} else {
				babygl_face.setImageResource(R.drawable.griluserche);
			}
		} else {
			ImageListener listener = ImageLoader.getImageListener(babygl_face, R.drawable.empty_photo, R.drawable.empty_photo);
			ImageLoader imageLoader = new ImageLoader(mQueue, LruImageCache.instance());
			// The URL is the imgdomain string resource with the face path appended. empty_photo
			// shows while the request is pending and if it fails.
			imageLoader.get(context.getResources().getString(R.string.imgdomain) + shebei.getFace(), listener);
		}
		return view;
	}
}
