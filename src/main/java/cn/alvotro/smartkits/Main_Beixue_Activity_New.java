/*
 * Loads a page of school videos from the server and shows them in a grid. onCreate builds the
 * request address from the domain and path resources, creates the Volley queue and asks for the
 * first 8 items. The reply's data array becomes Video objects, which go to a new PhotoWallAdapter
 * along with the queue and the address. onDestroy stops the queue.
 */
package cn.alvotro.smartkits;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvotro.smartkits.adapter.PhotoWallAdapter;
import cn.alvotro.smartkits.model.Video;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main_Beixue_Activity_New extends BaseActivity implements View.OnClickListener {

	private String post_url = "";
	private String domain = "";
	private RequestQueue mQueue;
	private TextView comon_top_title;
	private RelativeLayout rel_base_right;
	
	private GridView mPhotoWall;
	private PhotoWallAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_eview);
		
		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("贝学堂");

		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);
		mPhotoWall = (GridView) findViewById(R.id.photo_wall);
		mQueue = Volley.newRequestQueue(this);
		
		domain = getResources().getString(R.string.domain);
		// post_url must be set before getSchoolVolley runs, because that call passes it to
		// VolleyUtil and later to the adapter.
		post_url = domain + getResources().getString(R.string.device_getSchoolVideo);
		getSchoolVolley(0, 8);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	/**
	 * Sends offset and size as the request parameters through getmap; for example, offset 0 and
	 * size 8 send the strings "0" and "8". Each reply replaces the grid's adapter, so results are
	 * not appended to earlier ones.
	 */
	public void getSchoolVolley(final int offset, final int size) {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {

			}

			@Override
			public void refreshView(String response) {
				JSONObject jsonobj;

				try {
					jsonobj = new JSONObject(response);
					JSONArray jsonarr = jsonobj.getJSONArray("data");
					List<Video> videaos = new ArrayList<Video>();
					
					// Every element needs pic, title and link. One missing field throws
					// JSONException, so no grid is set from that reply and the message is logged.
					for(int i=0;i<jsonarr.length();i++){
						Video video = new Video();
						JSONObject jsonTemp = jsonarr.getJSONObject(i);
						
						video.setPic(jsonTemp.getString("pic"));
						video.setTitle(jsonTemp.getString("title"));
						video.setLink(jsonTemp.getString("link"));
						
						videaos.add(video);
					}
					
					adapter = new PhotoWallAdapter(Main_Beixue_Activity_New.this,0, videaos, mPhotoWall, mQueue, post_url, Main_Beixue_Activity_New.this);
					mPhotoWall.setAdapter(adapter);

				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("supeng", e.getMessage());
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("offset", offset + "");
				map.put("size", size + "");
				return map;
			}

		}, getApplicationContext(), mQueue, post_url);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_right:
			Intent intent = new Intent(Main_Beixue_Activity_New.this, SettingActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
