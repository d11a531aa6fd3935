/*
 * Binds a list of NewS items to ListView rows in three layouts, chosen by each item's type string.
 * Type 0 is one wide image with two text lines, type 1 is a titled block of up to four children in
 * two columns, and type 2 is a titled block of up to three children in three columns. The
 * constructor derives each image's pixel size from the screen width once. getView reuses recycled
 * rows through holder objects kept in the view tag and loads every image through Volley with a URL
 * that carries its size. Tapping a slot opens Main_Beixue_Activity_Html with the child's link, and
 * the public tid field decides whether a "more" footer appears.
 */
package cn.alvotro.smartkits.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvotro.smartkits.Main_Beixue_Activity_Html;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.beixueFramgent.PinPai_More_Activity;
import cn.alvotro.smartkits.model.NewS;
import cn.alvotro.smartkits.model.NewsData;
import cn.alvotro.smartkits.util.DensityUtils;
import cn.alvotro.smartkits.util.LruImageCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.ArrayList;
import java.util.List;

public class TuiJianAdapter extends BaseAdapter {

	/**
	 * Never null after construction: a null list from the caller is replaced by an empty one, so
	 * getCount returns 0. The caller's list is held by reference, not copied, so changes made to
	 * it show after notifyDataSetChanged.
	 */
	private List<NewS> newsLists = null;
	/**
	 * Shared by every ImageLoader that getView creates, so all image requests go through this one
	 * queue.
	 */
	private RequestQueue queue;
	/**
	 * Used to inflate rows, to read the URL prefix resource and to start activities from the click
	 * handlers.
	 */
	public Context context;
	// 加载列表视图
	private LayoutInflater inflater;

	/**
	 * Row types; they must equal the integers parsed from NewS.getType(), and ListView needs them
	 * within 0 to getViewTypeCount() - 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;

	/**
	 * Pixel sizes of the requested images, fixed in the constructor and truncated to int when they
	 * are put into the URL.
	 */
	private float topImageSize_x = 0, topImageSize_y = 0;// top图
	private float otherImage2_x = 0, otherImage2_y = 0;// 双列图
	private float otherImage3_x = 0, otherImage3_y = 0;// 三列图
	/**
	 * Widths in dp taken off the screen width before it is divided into two or three columns.
	 */
	private float zuoyoudip = 28, zuoyoudip2 = 32;

	/**
	 * Public and set from outside; show_more_view shows the footer only while it equals "1". It is
	 * read at bind time, so a change shows once rows are rebound.
	 */
	public String tid = "";
	// 构造方法
	public TuiJianAdapter(RequestQueue queuecom, List<NewS> newsfinal,
			Context context, float pingmux) {
		this.queue = queuecom;
		if (newsfinal != null) {
			newsLists = newsfinal;
		} else {
			newsLists = new ArrayList<NewS>();
		}
		this.context = context;
		inflater = LayoutInflater.from(context);

		// 屏幕
		topImageSize_x = pingmux;
		// Example: pingmux 1080 gives a top image of 1080 by 540.
		topImageSize_y = topImageSize_x / 2;

		// Example: with pingmux 1080 and dip2px giving 84 for 28 dp, each two-column image is
		// (1080 - 84) / 2 = 498 wide and 249 high.
		otherImage2_x = (pingmux - DensityUtils.dip2px(context, zuoyoudip)) / 2;
		otherImage2_y = otherImage2_x / 2;

		// Example: with pingmux 1080 and dip2px giving 96 for 32 dp, the width is (1080 - 96) / 3
		// = 328 and the height 328 / 2 * 3 = 492, a portrait shape unlike the other two sizes.
		otherImage3_x = (pingmux - DensityUtils.dip2px(context, zuoyoudip2)) / 3;
		otherImage3_y = otherImage3_x / 2 * 3;

	}

	@Override
	public int getCount() {
		return newsLists.size();
	}

	@Override
	public Object getItem(int position) {
		return newsLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder_top viewHolder_top = null;
		ViewHolder_other viewHolder_other = null;
		ViewHolder_other_3 viewHolder_other_3 = null;

		// Decides both which layout is inflated and which holder class the recycled tag is cast
		// to.
		int type = getItemViewType(position);

		final NewS news = newsLists.get(position);

		// A new row is inflated only when ListView has no recycled view; the holder caches the
		// findViewById results in the tag, so later binds skip those lookups.
		if (convertView == null) {
			if (type == TYPE_1) {
				// Inflating with the parent but with attachToRoot false lets the layout's own
				// LayoutParams apply while ListView stays in charge of adding the row.
				convertView = inflater.inflate(R.layout.tuijian_top, parent,
						false);

				viewHolder_top = new ViewHolder_top();
				viewHolder_top.image_top = (ImageView) convertView
						.findViewById(R.id.image_top);
				viewHolder_top.textView_top_black = (TextView) convertView
						.findViewById(R.id.textView_top_black);
				viewHolder_top.textView_top_gray = (TextView) convertView
						.findViewById(R.id.textView_top_gray);
				convertView.setTag(viewHolder_top);

			} else if (type == TYPE_2) {
				convertView = inflater.inflate(R.layout.tuijian_other2, parent,
						false);

				viewHolder_other = new ViewHolder_other();
				viewHolder_other.tuijian_image_1 = (ImageView) convertView
						.findViewById(R.id.tuijian_image_1);
				viewHolder_other.tuijian_black_1 = (TextView) convertView
						.findViewById(R.id.tuijian_black_1);
				viewHolder_other.tuijian_gray_1 = (TextView) convertView
						.findViewById(R.id.tuijian_gray_1);

				viewHolder_other.tuijian_image_2 = (ImageView) convertView
						.findViewById(R.id.tuijian_image_2);
				viewHolder_other.tuijian_black_2 = (TextView) convertView
						.findViewById(R.id.tuijian_black_2);
				viewHolder_other.tuijian_gray_2 = (TextView) convertView
						.findViewById(R.id.tuijian_gray_2);

				viewHolder_other.tuijian_image_3 = (ImageView) convertView
						.findViewById(R.id.tuijian_image_3);
				viewHolder_other.tuijian_black_3 = (TextView) convertView
						.findViewById(R.id.tuijian_black_3);
				viewHolder_other.tuijian_gray_3 = (TextView) convertView
						.findViewById(R.id.tuijian_gray_3);

				viewHolder_other.tuijian_image_4 = (ImageView) convertView
						.findViewById(R.id.tuijian_image_4);
				viewHolder_other.tuijian_black_4 = (TextView) convertView
						.findViewById(R.id.tuijian_black_4);
				viewHolder_other.tuijian_gray_4 = (TextView) convertView
						.findViewById(R.id.tuijian_gray_4);

				viewHolder_other.title_id = (TextView) convertView
						.findViewById(R.id.title_id);
				viewHolder_other.tuijian_lin1 = (LinearLayout) convertView
						.findViewById(R.id.tuijian_lin1);
				viewHolder_other.tuijian_lin2 = (LinearLayout) convertView
						.findViewById(R.id.tuijian_lin2);
				viewHolder_other.tuijian_lin3 = (LinearLayout) convertView
						.findViewById(R.id.tuijian_lin3);
				viewHolder_other.tuijian_lin4 = (LinearLayout) convertView
						.findViewById(R.id.tuijian_lin4);

				// Footer for the "more" link; show_more_view writes its text into the footer's
				// first child, which must be a TextView.
				viewHolder_other.jiazai = (LinearLayout) convertView
						.findViewById(R.id.jiazai);

				convertView.setTag(viewHolder_other);
			} else if (type == TYPE_3) {
				convertView = inflater.inflate(R.layout.tuijian_other3, parent,
						false);

				viewHolder_other_3 = new ViewHolder_other_3();
				viewHolder_other_3.tuijian_other3_image1 = (ImageView) convertView
						.findViewById(R.id.tuijian_other3_image1);
				viewHolder_other_3.tuijian_other3_black1 = (TextView) convertView
						.findViewById(R.id.tuijian_other3_black1);
				viewHolder_other_3.tuijian_other3_gray1 = (TextView) convertView
						.findViewById(R.id.tuijian_other3_gray1);

				viewHolder_other_3.tuijian_other3_image2 = (ImageView) convertView
						.findViewById(R.id.tuijian_other3_image2);
				viewHolder_other_3.tuijian_other3_black2 = (TextView) convertView
						.findViewById(R.id.tuijian_other3_black2);
				viewHolder_other_3.tuijian_other3_gray2 = (TextView) convertView
						.findViewById(R.id.tuijian_other3_gray2);

				viewHolder_other_3.tuijian_other3_image3 = (ImageView) convertView
						.findViewById(R.id.tuijian_other3_image3);
				viewHolder_other_3.tuijian_other3_black3 = (TextView) convertView
						.findViewById(R.id.tuijian_other3_black3);
				viewHolder_other_3.tuijian_other3_gray3 = (TextView) convertView
						.findViewById(R.id.tuijian_other3_gray3);

				viewHolder_other_3.title_id = (TextView) convertView
						.findViewById(R.id.title_id);
				viewHolder_other_3.clickother1 = (LinearLayout) convertView
						.findViewById(R.id.clickother1);
				viewHolder_other_3.clickother2 = (LinearLayout) convertView
						.findViewById(R.id.clickother2);
				viewHolder_other_3.clickother3 = (LinearLayout) convertView
						.findViewById(R.id.clickother3);

				viewHolder_other_3.jiazai = (LinearLayout) convertView
						.findViewById(R.id.jiazai);

				convertView.setTag(viewHolder_other_3);
			}

		} else {
			// ListView hands back only views made for the same type that getItemViewType returns,
			// so the tag holds the matching holder class.
			if (type == TYPE_1) {
				viewHolder_top = (ViewHolder_top) convertView.getTag();
			} else if (type == TYPE_2) {
				viewHolder_other = (ViewHolder_other) convertView.getTag();
			} else if (type == TYPE_3) {
				viewHolder_other_3 = (ViewHolder_other_3) convertView.getTag();
			}
		}
		////////////////////////////////
		// TYPE_1
		////////////////////////////////

		if (type == TYPE_1) {
			// ////////////top 图
			ImageListener listener_top = ImageLoader.getImageListener(
					viewHolder_top.image_top, 0, 0);
			// A new ImageLoader is made on each bind, but every one shares the queue and the cache
			// from LruImageCache.instance(), so a bitmap already in that cache is served without a
			// network request.
			ImageLoader imageloader_top = new ImageLoader(queue,
					LruImageCache.instance());

			// The URL is the imgyasuo string resource, then width_height_c/, then the item's image
			// path; on a 1080-pixel screen the middle part is 1080_540_c/. Passing 0 as both
			// default and error image means no placeholder is set while the image loads.
			imageloader_top.get(
					context.getResources().getString(R.string.imgyasuo)
							+ (int) topImageSize_x + "_"
							+ (int) topImageSize_y + "_c/" + news.getImgUrl(),
					listener_top);

			// Top rows take both text lines straight from the NewS item, not from a child list.
			viewHolder_top.textView_top_black.setText(news.getTitle_black());
			viewHolder_top.textView_top_gray.setText(news.getTitle_gray());
			// The link is kept in the view's tag and read back when the view is tapped, so the URL
			// opened is the one from the latest bind of this recycled view.
			viewHolder_top.image_top.setTag(news.getLinkpath());
			viewHolder_top.image_top.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							Main_Beixue_Activity_Html.class);
					intent.putExtra("url", v.getTag().toString());
					context.startActivity(intent);

				}
			});

		} else if (type == TYPE_2) {
			// ////////////两列图
			if (news.getNewsDatas() != null) {

				// The row title comes from the parent item, while each child slot below uses the
				// child's own two titles.
				viewHolder_other.title_id.setText(news.getTitle());

				List<NewsData> childlist = news.getNewsDatas();

				// Only the first four children are shown; any children beyond that are ignored.
				final int size = childlist.size();
				// The child slots are filled in order. Slot n is bound only when at least n
				// children exist; the later slots of a short list are hidden, so a recycled row
				// shows nothing of its earlier item there.
				viewHolder_other.tuijian_lin1.setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
				viewHolder_other.tuijian_lin2.setVisibility(size > 1 ? View.VISIBLE : View.INVISIBLE);
				viewHolder_other.tuijian_lin3.setVisibility(size > 2 ? View.VISIBLE : View.INVISIBLE);
				viewHolder_other.tuijian_lin4.setVisibility(size > 3 ? View.VISIBLE : View.INVISIBLE);
				// Each slot repeats the same steps with its own views: request the image at the
				// two-column size, set both text lines, and store the child's link for the tap
				// handler.
				if (size > 0) {
					final NewsData dataitempic = childlist.get(0);
					ImageListener listener2 = ImageLoader.getImageListener(
							viewHolder_other.tuijian_image_1, 0, 0);
					ImageLoader imageloader2 = new ImageLoader(queue,
							LruImageCache.instance());

					imageloader2.get(
							context.getResources().getString(R.string.imgyasuo)
									+ (int) otherImage2_x + "_"
									+ (int) otherImage2_y + "_c/"
									+ dataitempic.getImgUrl(), listener2);

					viewHolder_other.tuijian_black_1.setText(dataitempic
							.getTitle_black());
					viewHolder_other.tuijian_gray_1.setText(dataitempic
							.getTitle_gray());
					viewHolder_other.tuijian_lin1.setTag(dataitempic
							.getLinkpath());
					viewHolder_other.tuijian_lin1
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(context,
											Main_Beixue_Activity_Html.class);
									intent.putExtra("url", v.getTag()
											.toString());
									context.startActivity(intent);
								}
							});

				}

				if (size > 1) {
					final NewsData dataitempic = childlist.get(1);
					ImageListener listener2 = ImageLoader.getImageListener(
							viewHolder_other.tuijian_image_2, 0, 0);
					ImageLoader imageloader2 = new ImageLoader(queue,
							LruImageCache.instance());

					imageloader2.get(
							context.getResources().getString(R.string.imgyasuo)
									+ (int) otherImage2_x + "_"
									+ (int) otherImage2_y + "_c/"
									+ dataitempic.getImgUrl(), listener2);

					viewHolder_other.tuijian_black_2.setText(dataitempic
							.getTitle_black());
					viewHolder_other.tuijian_gray_2.setText(dataitempic
							.getTitle_gray());

					viewHolder_other.tuijian_lin2.setTag(dataitempic
							.getLinkpath());
					viewHolder_other.tuijian_lin2
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(context,
											Main_Beixue_Activity_Html.class);
									intent.putExtra("url", v.getTag()
											.toString());
									context.startActivity(intent);
								}
							});

				}

				if (size > 2) {
					final NewsData dataitempic = childlist.get(2);
					ImageListener listener2 = ImageLoader.getImageListener(
							viewHolder_other.tuijian_image_3, 0, 0);
					ImageLoader imageloader2 = new ImageLoader(queue,
							LruImageCache.instance());

					imageloader2.get(
							context.getResources().getString(R.string.imgyasuo)
									+ (int) otherImage2_x + "_"
									+ (int) otherImage2_y + "_c/"
									+ dataitempic.getImgUrl(), listener2);

					viewHolder_other.tuijian_black_3.setText(dataitempic
							.getTitle_black());
					viewHolder_other.tuijian_gray_3.setText(dataitempic
							.getTitle_gray());

					viewHolder_other.tuijian_lin3.setTag(dataitempic
							.getLinkpath());
					viewHolder_other.tuijian_lin3
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(context,
											Main_Beixue_Activity_Html.class);
									intent.putExtra("url", v.getTag()
											.toString());
									context.startActivity(intent);
								}
							});

				}

				// The fourth slot is the last one, so only a full row reaches show_more_view,
				// which receives this child; the child's tid then decides the footer.
				if (size > 3) {
					final NewsData dataitempic = childlist.get(3);
					ImageListener listener2 = ImageLoader.getImageListener(
							viewHolder_other.tuijian_image_4, 0, 0);
					ImageLoader imageloader2 = new ImageLoader(queue,
							LruImageCache.instance());

					imageloader2.get(
							context.getResources().getString(R.string.imgyasuo)
									+ (int) otherImage2_x + "_"
									+ (int) otherImage2_y + "_c/"
									+ dataitempic.getImgUrl(), listener2);

					viewHolder_other.tuijian_black_4.setText(dataitempic
							.getTitle_black());
					viewHolder_other.tuijian_gray_4.setText(dataitempic
							.getTitle_gray());

					viewHolder_other.tuijian_lin4.setTag(dataitempic
							.getLinkpath());
					viewHolder_other.tuijian_lin4
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(context,
											Main_Beixue_Activity_Html.class);
									intent.putExtra("url", v.getTag()
											.toString());
									context.startActivity(intent);
								}
							});

					// 显示更多列表
					this.show_more_view(viewHolder_other, null, dataitempic,
							news.getTitle());
				} else {
					// With fewer than four children the footer is hidden, so a recycled row never
					// keeps a footer from a fuller item.
					viewHolder_other.jiazai.setVisibility(View.GONE);
				}

			}

		} else if (type == TYPE_3 && news.getNewsDatas() != null) {
			// ////////////三列图

			viewHolder_other_3.title_id.setText(news.getTitle());

			// Only the first three children fit; each slot follows the same steps as in the
			// two-column row, but with the three-column image size.
			List<NewsData> childlist = news.getNewsDatas();

			final int size = childlist.size();
			// As in the two-column row, the slots past the last child are hidden.
			viewHolder_other_3.clickother1.setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
			viewHolder_other_3.clickother2.setVisibility(size > 1 ? View.VISIBLE : View.INVISIBLE);
			viewHolder_other_3.clickother3.setVisibility(size > 2 ? View.VISIBLE : View.INVISIBLE);
			if (size > 0) {
				final NewsData dataitempic = childlist.get(0);
				ImageListener listener2 = ImageLoader.getImageListener(
						viewHolder_other_3.tuijian_other3_image1, 0, 0);
				ImageLoader imageloader2 = new ImageLoader(queue,
						LruImageCache.instance());

				imageloader2.get(
						context.getResources().getString(R.string.imgyasuo)
								+ (int) otherImage3_x + "_"
								+ (int) otherImage3_y + "_c/"
								+ dataitempic.getImgUrl(), listener2);

				viewHolder_other_3.tuijian_other3_black1.setText(dataitempic
						.getTitle_black());
				viewHolder_other_3.tuijian_other3_gray1.setText(dataitempic
						.getTitle_gray());

				viewHolder_other_3.clickother1.setTag(dataitempic.getLinkpath());
				viewHolder_other_3.clickother1
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(context,
										Main_Beixue_Activity_Html.class);
								intent.putExtra("url", v.getTag().toString());
								context.startActivity(intent);
							}
						});
			}
			if (size > 1) {
				final NewsData dataitempic = childlist.get(1);
				ImageListener listener2 = ImageLoader.getImageListener(
						viewHolder_other_3.tuijian_other3_image2, 0, 0);
				ImageLoader imageloader2 = new ImageLoader(queue,
						LruImageCache.instance());

				imageloader2.get(
						context.getResources().getString(R.string.imgyasuo)
								+ (int) otherImage3_x + "_"
								+ (int) otherImage3_y + "_c/"
								+ dataitempic.getImgUrl(), listener2);

				viewHolder_other_3.tuijian_other3_black2.setText(dataitempic
						.getTitle_black());
				viewHolder_other_3.tuijian_other3_gray2.setText(dataitempic
						.getTitle_gray());

				viewHolder_other_3.clickother2.setTag(dataitempic.getLinkpath());
				viewHolder_other_3.clickother2
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(context,
										Main_Beixue_Activity_Html.class);
								intent.putExtra("url", v.getTag().toString());
								context.startActivity(intent);
							}
						});

			}

			// As with the fourth slot of the two-column row, only a row that has a third child can
			// show the footer.
			if (size > 2) {
				final NewsData dataitempic = childlist.get(2);
				ImageListener listener2 = ImageLoader.getImageListener(
						viewHolder_other_3.tuijian_other3_image3, 0, 0);
				ImageLoader imageloader2 = new ImageLoader(queue,
						LruImageCache.instance());

				imageloader2.get(
						context.getResources().getString(R.string.imgyasuo)
								+ (int) otherImage3_x + "_"
								+ (int) otherImage3_y + "_c/"
								+ dataitempic.getImgUrl(), listener2);

				viewHolder_other_3.tuijian_other3_black3.setText(dataitempic
						.getTitle_black());
				viewHolder_other_3.tuijian_other3_gray3.setText(dataitempic
						.getTitle_gray());
				viewHolder_other_3.clickother3.setTag(dataitempic.getLinkpath());
				viewHolder_other_3.clickother3
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(context,
										Main_Beixue_Activity_Html.class);
								intent.putExtra("url", v.getTag().toString());
								context.startActivity(intent);
							}
						});

				// 显示更多列表
				this.show_more_view(null, viewHolder_other_3, dataitempic,
						news.getTitle());
			} else {
				// The footer is hidden for rows with fewer than three children.
				viewHolder_other_3.jiazai.setVisibility(View.GONE);
			}

		}

		return convertView;

	}

	/**
	 * Views of a type 0 row, cached in the row's tag.
	 */
	public class ViewHolder_top {
		ImageView image_top;
		TextView textView_top_black;
		TextView textView_top_gray;
	}

	/**
	 * Views of a type 1 row: the block title, four slots each made of an image and two text lines,
	 * the four clickable slot containers and the footer.
	 */
	public class ViewHolder_other {
		TextView title_id;
		ImageView tuijian_image_1;
		TextView tuijian_black_1;
		TextView tuijian_gray_1;

		ImageView tuijian_image_2;
		TextView tuijian_black_2;
		TextView tuijian_gray_2;

		ImageView tuijian_image_3;
		TextView tuijian_black_3;
		TextView tuijian_gray_3;

		ImageView tuijian_image_4;
		TextView tuijian_black_4;
		TextView tuijian_gray_4;

		LinearLayout tuijian_lin1;
		LinearLayout tuijian_lin2;
		LinearLayout tuijian_lin3;
		LinearLayout tuijian_lin4;

		LinearLayout jiazai;
	}

	/**
	 * Views of a type 2 row, laid out like ViewHolder_other but with three slots.
	 */
	public class ViewHolder_other_3 {
		TextView title_id;
		ImageView tuijian_other3_image1;
		TextView tuijian_other3_black1;
		TextView tuijian_other3_gray1;

		ImageView tuijian_other3_image2;
		TextView tuijian_other3_black2;
		TextView tuijian_other3_gray2;

		ImageView tuijian_other3_image3;
		TextView tuijian_other3_black3;
		TextView tuijian_other3_gray3;

		LinearLayout clickother1;
		LinearLayout clickother2;
		LinearLayout clickother3;

		LinearLayout jiazai;
	}

	/**
	 * 获取数据的类型
	 */
	@Override
	public int getItemViewType(int position) {

		// The type string is parsed on every call; a string that is not an integer makes
		// Integer.parseInt throw NumberFormatException, and getView for that position fails with
		// it.
		return Integer.parseInt(newsLists.get(position).getType());
	}

	/**
	 * 视图类型的数量
	 */
	@Override
	public int getViewTypeCount() {
		// Tells ListView to keep a separate recycle pool for each type; the count must cover every
		// value getItemViewType can return.
		return 3;// TYPE_1、TYPE_2和TYPE_3
	}

	/**
	 * Exactly one of the two holders is non-null: getView passes the two-column holder with null
	 * for the other, or the reverse. Both branches do the same work on the chosen holder's footer.
	 */
	private void show_more_view(ViewHolder_other viewHolder_other,
			ViewHolder_other_3 viewHolder_other_3,
			final NewsData dataitempic, String title) {

		if (viewHolder_other != null) {
			// The footer appears only when the adapter's tid is "1" and the child's tid is
			// non-empty; otherwise it is hidden, so a recycled row drops a footer from an earlier
			// bind.
			if ("1".equals(this.tid) && !"".equals(dataitempic.getTid())) {
				// 显示更多列表
				TextView textjiazai = (TextView) viewHolder_other.jiazai
						.getChildAt(0);
				textjiazai.setText("更多" + title);
				// The tag joins the row title and the child tid with a comma. For title "A" and
				// tid "7" it is "A,7", and the click handler sends this whole string as the "tid"
				// extra.
				viewHolder_other.jiazai.setTag(title + ","
						+ dataitempic.getTid());
				viewHolder_other.jiazai.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								PinPai_More_Activity.class);
						intent.putExtra("tid", v.getTag().toString());
						context.startActivity(intent);
					}
				});
				// Set back to VISIBLE because an earlier bind of this recycled row may have hidden
				// the footer.
				viewHolder_other.jiazai.setVisibility(View.VISIBLE);
			} else {
				viewHolder_other.jiazai.setVisibility(View.GONE);
			}

		} else {
			// Same rule and tag format, applied to the three-column holder's footer.
			if ("1".equals(this.tid) && !"".equals(dataitempic.getTid())) {

				// 显示更多列表
				TextView textjiazai = (TextView) viewHolder_other_3.jiazai
						.getChildAt(0);
				textjiazai.setText("更多" + title);
				viewHolder_other_3.jiazai.setTag(title + ","
						+ dataitempic.getTid());
				viewHolder_other_3.jiazai.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								PinPai_More_Activity.class);
						intent.putExtra("tid", v.getTag().toString());
						context.startActivity(intent);
					}
				});
				viewHolder_other_3.jiazai.setVisibility(View.VISIBLE);
			} else {
				viewHolder_other_3.jiazai.setVisibility(View.GONE);
			}
		}

	}

}
