/*
 * Shows videos in a grid, each cell a square thumbnail sized from the screen width with the title
 * below, and a tap on the thumbnail opens EVideoShow. The constructor registers the adapter as the
 * grid's scroll listener. When scrolling stops on the last row, getSchoolVolley posts a page
 * request to post_url through VolleyUtil. Its callback parses the "data" array into Video objects,
 * appends them to the shared videos list and refreshes the grid. lastPageCount and now carry the
 * paging state from one scroll event and response to the next.
 */
package cn.alvotro.smartkits.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvotro.smartkits.EVideoShow;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.model.Video;
import cn.alvotro.smartkits.util.LruImageCache;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：课程视频的布局控制
 * 
 */
public class PhotoWallAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	/**
	 * 每页请求的条数
	 */
	private int size = 8;
	/**
	 * Holds the row count of the last loaded page. It is 0 before any paging and -1 while a
	 * request is in flight, which keeps the scroll check false.
	 */
	private int lastPageCount = 0;
	/**
	 * Page index for the next request. It starts at 1 because the list given to the constructor
	 * counts as page 0.
	 */
	private int now = 1;
	/**
	 * 记录应用程序上下文Context
	 */
	private Context context;
	private String post_url;
	/**
	 * GridView的实例
	 */
	private GridView mPhotoWall;
	
	private Activity activity;
	
	private RequestQueue mQueue;
	/**
	 * 图片缓存
	 */
	private LruImageCache mMemoryCache;
	/**
	 * 第一张可见图片的下标
	 */
	private int mFirstVisibleItem;

	/**
	 * 一屏有多少张图片可见
	 */
	private int mVisibleItemCount;

	/**
	 * 记录是否刚打开程序
	 */
	private boolean isFirstEnter = true;
	/**
	 * Same list object the caller passed in, so appended pages also show up in the caller's list.
	 */
	private List<Video> videos;
	public PhotoWallAdapter(Context context, int textViewResourceId,
			List<Video> videos, GridView photoWall,RequestQueue mQueue, String post_url,Activity activity) {
		this.context = context;
		this.videos = videos;
		mPhotoWall = photoWall;
		this.mQueue = mQueue;
		this.mMemoryCache = LruImageCache.instance();
		this.post_url=post_url;
		this.activity = activity;
		// A view holds one scroll listener, so this replaces any listener set on the grid before.
		mPhotoWall.setOnScrollListener(this);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Video getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Video video = getItem(position);
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.ebook_item,
					null);
		} else {
			view = convertView;
		}
		ImageView photo = (ImageView) view.findViewById(R.id.photo);
		// Recycled cells are rebound to new positions, so the tag is rewritten on every bind and
		// the click handler reads the current position from it.
		photo.setTag(position);
		TextView ebook_textView = (TextView) view
				.findViewById(R.id.ebook_textView);
		ImageLoader mImageLoader = new ImageLoader(mQueue, LruImageCache.instance());
		// Two columns with 20 px taken off in total, for example a 1080 px display gives (1080 -
		// 20) / 2 = 530 px per side.
		int width=(activity.getWindowManager().getDefaultDisplay().getWidth()-20)/2;
		android.view.ViewGroup.LayoutParams layoutParams = photo.getLayoutParams();  
		layoutParams.width=width;
		layoutParams.height=width;
		photo.setLayoutParams(layoutParams);
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(photo,
				R.drawable.empty_photo, R.drawable.empty_photo);
		// URL is the prefix string resource, then "530_530_a/" for the example width, then the
		// picture path. empty_photo shows while loading and on error.
		mImageLoader.get(context.getResources().getString(R.string.imgyasuo)
				+ width + "_"
				+ width + "_a/" + video.getPic(), listener);
		ebook_textView.setText(video.getTitle());
		photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Video video=getItem(Integer
						.parseInt(v.getTag()
								.toString()));
				Intent intent = new Intent(activity, EVideoShow.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("link", video.getLink());
				mBundle.putString("title", video.getTitle());
				// Link and title travel inside a nested bundle under the key "Video", not as
				// top-level extras.
				intent.putExtra("Video", mBundle);
				activity.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * 滚动停止且已到底部时，加载下一页数据
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// Loads only when the last row is visible and the last page was full (lastPageCount >= size).
			// Before any paging, the first list must itself hold at least size rows. A short page
			// stops paging.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& (lastPageCount >= size || (lastPageCount == 0 && videos.size() >= size))) {
				Log.i("supeng", now + "");
				getSchoolVolley(now, size);
			}
		}
	}

	/**
	 * offset is a page index, not a row offset. getmap multiplies it by size, so page 2 with size
	 * 8 sends "offset" = "16".
	 */
	public void getSchoolVolley(final int offset, final int size) {
		// Set before the request goes out so that the scroll check stays false until the response
		// arrives. A failed page puts the previous value back, so the next scroll asks again.
		final int last = lastPageCount;
		lastPageCount = -1;
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
				lastPageCount = last;
			}

			@Override
			public void refreshView(String response) {
				try {
					// A response with no "data" array throws JSONException, which lands in the
					// catch below: lastPageCount is restored and now stays the same.
					JSONArray jsonarr = new JSONObject(response)
							.getJSONArray("data");
					Log.i("supeng", response);
					// Each element needs "pic", "title" and "link". If one lacks a key, rows
					// parsed before it stay in the list.
					for (int i = 0; i < jsonarr.length(); i++) {
						Video video = new Video();
						JSONObject jsonTemp = jsonarr.getJSONObject(i);
						video.setPic(jsonTemp.getString("pic"));
						video.setTitle(jsonTemp.getString("title"));
						video.setLink(jsonTemp.getString("link"));
						videos.add(video);
					}
					// A page shorter than size leaves lastPageCount below size and ends paging.
					lastPageCount = jsonarr.length();
					notifyDataSetChanged();
					// now advances only after a successful parse, so a failed page is asked for
					// again with the same offset.
					now++;
				} catch (JSONException e) {
					lastPageCount = last;
					e.printStackTrace();
					Log.e("supeng", e.getMessage());
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("offset", offset * size + "");
				map.put("size", size + "");
				return map;
			}

		}, activity.getApplicationContext(), mQueue, post_url);
	}

	/**
	 * 记录当前可见的item范围
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps the visible range from the latest scroll callback. The first callback that reports
		// visible items clears isFirstEnter.
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		if (isFirstEnter && visibleItemCount > 0) {
			isFirstEnter = false;
		}
	}

}
