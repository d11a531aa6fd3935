/*
 * Shows article categories as swipeable pages under a PagerSlidingTabStrip. onCreate builds the
 * layout, the category address and the shared static queue, then requests the category list, and
 * onNewIntent requests it again. A reply with errcode 0 refills articleTypeList, which MyAdapter
 * reads, and sets a new adapter on the pager and tab strip. Other errcodes show the server's msg,
 * and a parse failure shows the no-network view when no categories are loaded.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.beixueFramgent.Qinzi_Framgent;
import cn.alvotro.smartkits.beixueFramgent.Tuijian_Framgent;
import cn.alvotro.smartkits.model.ArticleType;
import cn.alvotro.smartkits.util.VolleyUtil;
import cn.alvotro.smartkits.util.view.PagerSlidingTabStrip;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main_beixue_New3 extends FragmentActivity {

	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private ViewPager pager;
	/**
	 * This field is public and static, so it can be reached without an instance. The first onCreate
	 * makes it on the application context; later ones reuse it.
	 */
	public static RequestQueue queue;
	private String device_getArticleTypes = "";

	private TextView comon_top_title;
	private RelativeLayout rel_base_left;
	private RelativeLayout rel_base_right;
	private List<ArticleType> articleTypeList = new ArrayList<ArticleType>();
	private MyAdapter myadapter = null;
	private LinearLayout sorry_view;
	private TextView sorry_view_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();

		device_getArticleTypes = getResources().getString(R.string.domain)
				+ "device_getArticleTypes";

		if (queue == null) {
			queue = Volley.newRequestQueue(getApplicationContext());
		}

		getdevice_getArticleTypes();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		getdevice_getArticleTypes();
	}

	/**
	 * No parameters are supplied here, because getmap returns null. Every reply first hides the
	 * no-network view, which showToast can show again.
	 */
	public void getdevice_getArticleTypes() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void refreshView(String response) {

				// Hidden on every reply, so an earlier failure's message doesn't stay over freshly
				// loaded pages.
				sorry_view.setVisibility(View.GONE);
				
				JSONObject responseJson;
				try {
					responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						// The list is cleared and refilled in place, and MyAdapter holds this same
						// list object, so an adapter set earlier sees the new contents too.
						articleTypeList.clear();

						JSONArray dataarr = responseJson.getJSONArray("data");
						for (int i = 0; i < dataarr.length(); i++) {
							JSONObject jsonObj = dataarr.getJSONObject(i);
							ArticleType articletype = new ArticleType();
							articletype.setName(jsonObj.getString("name"));
							String tid =jsonObj.getString("tid");
							articletype.setTid(tid);
							// Only tids "0" and "1" are set to type 0 here, which getItem turns
							// into Tuijian_Framgent pages; other categories keep the type
							// ArticleType gives them.
							if(tid.equals("0") || tid.equals("1")){
								articletype.setType(0);
							}
							articleTypeList.add(articletype);
						}

						// A new adapter is set on each successful reply, and tabs.setViewPager
						// comes after it so the strip is bound once the adapter is in place.
						myadapter = new MyAdapter(getSupportFragmentManager(),
								articleTypeList);
						pager.setAdapter(myadapter);
						tabs.setViewPager(pager);

					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(Main_beixue_New3.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply missing a field may have changed the list the shown pages use.
					if (myadapter != null) {
						myadapter.notifyDataSetChanged();
					}
					showToast();
				}

			}

			@Override
			public void showToast() {
				// The no-network view appears only when no category has loaded; if pages are
				// already shown, a failed reload leaves them visible.
				if (articleTypeList == null || articleTypeList.size() <= 0) {
					sorry_view_id.setText("当前网络无法连接");
					sorry_view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public Map<String, String> getmap() {
				return null;
			}

		}, getApplicationContext(), queue, device_getArticleTypes);
	}

	private void initView() {
		setContentView(R.layout.main_beixue_new3_activity);
		sorry_view = (LinearLayout) findViewById(R.id.sorry_view);
		sorry_view_id = (TextView) findViewById(R.id.sorry_view_id);

		dm = getResources().getDisplayMetrics();

		pager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("贝学堂");
		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		// Both header buttons are hidden, so unlike the other screens this one has no settings
		// button.
		rel_base_left.setVisibility(View.GONE);

		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setVisibility(View.GONE);
	}

	/**
	 * Reads the activity's articleTypeList by reference, so page count, titles and ids follow that
	 * list. getItem makes each page from its entry's type and passes the entry's tid in the
	 * arguments.
	 */
	public class MyAdapter extends FragmentPagerAdapter {
		List<ArticleType> _articleTypeList;

		public MyAdapter(FragmentManager fm, List<ArticleType> articleTypeList) {
			super(fm);
			_articleTypeList = articleTypeList;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return _articleTypeList.get(position).getName();
		}

		@Override
		public int getCount() {
			return _articleTypeList.size();
		}

		/** Pages are kept by tid, so a reloaded list doesn't reuse another type's page. */
		@Override
		public long getItemId(int position) {
			return _articleTypeList.get(position).getTid().hashCode();
		}
		
		@Override
	    public void destroyItem(ViewGroup container, int position, Object object) { 
	        super.destroyItem(container, position, object);
	        Log.i("supeng", "destroyItem");
	    }
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Log.i("supeng", "newItem="+position);
			// Type 0 makes a Tuijian_Framgent and type 1 makes a Qinzi_Framgent, each given the
			// entry's tid under the key "tid".
			if (_articleTypeList.get(position).getType() == 0) {
				fragment = new Tuijian_Framgent();
				Bundle tuijianBudle = new Bundle();
				tuijianBudle.putString("tid", _articleTypeList.get(position).getTid());
				fragment.setArguments(tuijianBudle);

			} else if (_articleTypeList.get(position).getType() == 1) {
				fragment = new Qinzi_Framgent();
				Bundle qinziBudle = new Bundle();
				qinziBudle.putString("tid", _articleTypeList.get(position).getTid());
				fragment.setArguments(qinziBudle);
			}

			return fragment;
		}


	}
}
