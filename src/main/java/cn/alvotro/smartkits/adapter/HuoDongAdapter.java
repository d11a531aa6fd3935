/*
 * Binds Huodong entries to rows with an image, title, detail and time, keeping the found views in
 * a ViewHolder stored as the row's tag. The image URL is built from the imgyasuo string resource,
 * the pixel width and height, and the item's image path. Volley's ImageLoader, over the shared
 * LruImageCache, then loads that URL into the row.
 */
package cn.alvotro.smartkits.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.Huodong;
import cn.alvotro.smartkits.util.LruImageCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

/**
 * 活动列表：图片、标题、介绍、活动时间
 */
public class HuoDongAdapter extends BaseAdapter {

	private List<Huodong> huodongs;
	private Context context;
	private RequestQueue queue;
	private LayoutInflater inflater;
	/** 图片宽高：屏幕宽，高为一半 */
	private int imageWidth;
	private int imageHeight;

	public HuoDongAdapter(List<Huodong> huodongs, Context context, RequestQueue queue, Activity activity) {
		this.huodongs = huodongs;
		this.context = context;
		this.queue = queue;
		inflater = LayoutInflater.from(context);
		// Read once in the constructor, so later display changes are not picked up.
		imageWidth = activity.getResources().getDisplayMetrics().widthPixels;
		// Integer division: a width of 1080 gives 540, and 1081 also gives 540.
		imageHeight = imageWidth / 2;
	}

	@Override
	public int getCount() {
		return huodongs.size();
	}

	@Override
	public Huodong getItem(int position) {
		return huodongs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with the parent but not attached, so the root's layout params from the XML
			// apply.
			convertView = inflater.inflate(R.layout.huodong_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.huodong_image);
			holder.title = (TextView) convertView.findViewById(R.id.huodong_title);
			holder.detail = (TextView) convertView.findViewById(R.id.huodong_detail);
			holder.time = (TextView) convertView.findViewById(R.id.huodong_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Huodong huodong = getItem(position);
		// A new listener and ImageLoader are made on each bind. The listener shows empty_photo
		// until the load completes, and again if it fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image,
				R.drawable.empty_photo, R.drawable.empty_photo);
		new ImageLoader(queue, LruImageCache.instance()).get(
				context.getResources().getString(R.string.imgyasuo) + imageWidth + "_" + imageHeight
						+ "_c/" + huodong.getImageUrl(), listener);
		holder.title.setText(huodong.getTitle());
		holder.detail.setText(huodong.getDetail());
		holder.time.setText(huodong.getDataTime());
		return convertView;
	}

	/**
	 * Holds the four views, found once per inflated row and reused on every later bind of that
	 * row.
	 */
	class ViewHolder {
		ImageView image;
		TextView title;
		TextView detail;
		TextView time;
	}

}
