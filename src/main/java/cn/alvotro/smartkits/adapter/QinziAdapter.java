/*
 * Lists news items. Position 0 uses a large top layout and all other positions use a smaller
 * layout, and the two view types let the list recycle each kind separately. The constructor works
 * out both image sizes from the screen width pingmux. getView inflates or reuses a holder of the
 * matching type, then asks a Volley ImageLoader for an image URL that encodes the width and
 * height. The shared LruImageCache instance serves as the loader's cache.
 */
package cn.alvotro.smartkits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.NewS;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.LruImageCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲子小报的适配器
 * 
 * 
 */
public class QinziAdapter extends BaseAdapter {
	/**
	 * getItemViewType returns these values, and a ListView needs them to lie in 0 to
	 * getViewTypeCount() - 1, here 0 and 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	// 需要传过来的数据
	private  List<NewS> newsLists = null;

	private LayoutInflater inflater;

	private RequestQueue queue;
	/**
	 * 顶部图片和其他图片的宽高
	 */
	private float topImageSize_x = (float) 0.0;
	private float topImageSize_y = (float) 0.0;
	private float otherImage_x = (float) 0.0;
	private float otherImage_y = (float) 0.0;

	/**
	 * 图片距离左右 = dp
	 */
	private float zuoyoudip = (float) 10.0;

	// context上下文
	public Context context;

	public QinziAdapter(RequestQueue queue, List<NewS> newsLists, Context context,float pingmux) {
		super();
		this.queue = queue;
		// A null list is replaced by an empty one, so getCount returns 0 and does not throw.
		if(newsLists!=null)
		this.newsLists = newsLists;
		else
			this.newsLists =new ArrayList<NewS>();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.topImageSize_x = pingmux;
		// Top image is full width at half height. Other images are a third of the width left after
		// a 10 dp margin on each side, at a 1.65 ratio. With pingmux 1080 and 10 dp converting to
		// 30 px, that gives (1080 - 60) / 3 = 340 wide and 340 / 1.65 ≈ 206 high.
		this.topImageSize_y = pingmux/2;
		this.otherImage_x=(pingmux - DensityUtils
				.dip2px(context, zuoyoudip) * 2) / 3;
		this.otherImage_y=otherImage_x/(float)1.65;
	}

	/** 获取数据源大小 */
	@Override
	public int getCount() {
		return newsLists.size();
	}

	/** 获取指定项 */
	@Override
	public Object getItem(int position) {
		return newsLists.get(position);
	}

	/** 获取项的ID */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder_top viewHolder_top = null;
		ViewHolder_other viewHolder_other = null;
		int type = getItemViewType(position);

		NewS news = newsLists.get(position);

		// The list passes back only views of the same type as the position, so the tag cast in the
		// reuse branch matches the holder class.
		if (convertView == null) {
			if (type == TYPE_1) {
				convertView = inflater
						.inflate(R.layout.qinzi_top, parent, false);
				viewHolder_top = new ViewHolder_top();
				viewHolder_top.image_top = (ImageView) convertView
						.findViewById(R.id.image_top);
				viewHolder_top.textView_top_black = (TextView) convertView
						.findViewById(R.id.textView_top_black);
				viewHolder_top.textView_top_gray = (TextView) convertView
						.findViewById(R.id.textView_top_gray);
				convertView.setTag(viewHolder_top);
			} else if (type == TYPE_2) {
				convertView = inflater.inflate(R.layout.qinzi_other, parent,
						false);
				viewHolder_other = new ViewHolder_other();
				viewHolder_other.image_other = (ImageView) convertView
						.findViewById(R.id.image_other);
				viewHolder_other.textView_other_black = (TextView) convertView
						.findViewById(R.id.textView_other_black);
				viewHolder_other.textView_other_gray = (TextView) convertView
						.findViewById(R.id.textView_other_gray);
				convertView.setTag(viewHolder_other);
			}

		} else {
			if (type == TYPE_1) {
				viewHolder_top = (ViewHolder_top) convertView.getTag();
			} else if (type == TYPE_2) {
				viewHolder_other = (ViewHolder_other) convertView.getTag();
			}
		}

		// 赋值
		if (type == TYPE_1) {
			// Passing 0 for the default and error images means no placeholder resource is set
			// while loading or on failure.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					viewHolder_top.image_top, 0, 0);
			ImageLoader mImageLoader = new ImageLoader(queue,
					LruImageCache.instance());
			 // Sizes are cut to int for the URL, for example prefix + "1080_540_c/" + image path.
			 mImageLoader.get(context.getResources().getString(R.string.imgyasuo)
			 + (int) (topImageSize_x) + "_" + (int) (topImageSize_y) + "_c/" + news.getImgUrl(),listener);
			viewHolder_top.textView_top_black.setText(news.getTitle_black());
			viewHolder_top.textView_top_gray.setText(news.getTitle_gray());
		} else if (type == TYPE_2) {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					viewHolder_other.image_other, 0, 0);
			ImageLoader mImageLoader = new ImageLoader(queue,
					LruImageCache.instance());
			 mImageLoader.get(context
			 .getResources().getString(R.string.imgyasuo)
			 + (int) (otherImage_x)+"_"+(int) (otherImage_y) + "_c/" + news.getImgUrl(),listener);
			viewHolder_other.textView_other_black.setText(news
					.getTitle_black());
			viewHolder_other.textView_other_gray.setText(news.getTitle_gray());
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the first row is the top type, so an empty list has no top row.
		return position == 0 ? TYPE_1 : TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/** 另外元素 */
	public class ViewHolder_other {
		ImageView image_other;
		LinearLayout linearlayout_other_black;
		TextView textView_other_black;
		TextView textView_other_gray;
	}

	/** 顶部元素 */
	public class ViewHolder_top {
		ImageView image_top;
		TextView textView_top_black;
		TextView textView_top_gray;
	}

}
