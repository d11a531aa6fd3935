/*
 * Activity that lists the users bound to the current device in a swipe list, and lets the device's
 * first binder unbind other users or change an appellation. onCreate reads uid from the "user"
 * preferences and builds the URLs. It then wires the adapter callbacks and loads the list through
 * JianHuRenByVolley. The unbind and edit requests reload that list when the server returns errcode
 * 0, and otherwise toast the server's msg. All three requests share one Volley queue, which is
 * stopped in onDestroy. Each request reads the device id from BabyDetil.shebei.
 */
package cn.alvotro.smartkits;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.alvotro.smartkits.adapter.JianhuRenGlAdapter;
import cn.alvotro.smartkits.adapter.JianhuRenGlAdapter.OKInterface;
import cn.alvotro.smartkits.adapter.JianhuRenGlAdapter.onRightItemClickListener;
import cn.alvotro.smartkits.model.JianhuRen;
import cn.alvotro.smartkits.util.SwipeListView;
import cn.alvotro.smartkits.util.VolleyUtil;
import cn.alvotro.smartkits.util.VolleyUtil.VolleyCallBack;
import cn.alvotro.smartkits.util.loading.SpotsDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheBei_tab2 extends BaseActivity {
	private SwipeListView jianhuren_list;
	private RequestQueue queue;
	private String post_url;
	private String editDevice_url;
	/**
	 * Backing list shared with the adapter. JianHuRenByVolley clears and refills this same
	 * instance, so the adapter never needs a new reference.
	 */
	private List<JianhuRen> jianhurens = new ArrayList<JianhuRen>();
	private JianhuRenGlAdapter jisnhurenadapter;
	/**
	 * Holds -1 when the "user" preferences have no uid. It is sent as a string in every request
	 * and compared with the row ids.
	 */
	private int uid;
	private SpotsDialog spotsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shebei_tab2);
		spotsDialog = new SpotsDialog(SheBei_tab2.this);
		// Shown before the first load. The callbacks of JianHuRenByVolley dismiss it.
		spotsDialog.show();

		SharedPreferences sharedPreferences = this.getSharedPreferences("user", MODE_PRIVATE);
		uid = sharedPreferences.getInt("uid", -1);
		jianhuren_list = (SwipeListView) findViewById(R.id.jianhuren_list);
		queue = Volley.newRequestQueue(this);

		post_url = new StringBuilder().append(getResources().getString(R.string.domain))
				.append(getResources().getString(R.string.device_getparent)).toString();
		editDevice_url = new StringBuilder().append(getResources().getString(R.string.domain))
				.append(getResources().getString(R.string.device_editDevice)).toString();
		jisnhurenadapter = new JianhuRenGlAdapter(SheBei_tab2.this, jianhurens, queue, uid + "");
		// The value the adapter hands back is posted as the appellation to the edit-device URL.
		jisnhurenadapter.setOnOkListiner(new OKInterface() {

			@Override
			public void valuereturn(String value) {
				bindOneByVolley(value);

			}
		});

		jisnhurenadapter.setOnRightItemClickListener(new onRightItemClickListener() {

			@Override
			public void onRightItemClick(View v, int position) {
				// Stops an index lookup when the list is empty.
				if (jianhurens == null || jianhurens.size() <= 0)
					return;
				JianhuRen jianhuRen = jianhurens.get(position);
				// Only a device whose isfirst is "1" allows unbinding. Even then, the row whose id
				// equals the user's own uid is skipped.
				if ("1".equals(BabyDetil.shebei.getIsfirst())) {

					if (!jianhuRen.getId().equals(uid + "")) {
						jieBangByVolley(jianhuRen.getId());
					}

				} else {
					// Any other device only gets this toast.
					Toast.makeText(SheBei_tab2.this, "没有权限修改", Toast.LENGTH_SHORT).show();
				}
			}
		});
		jianhuren_list.setAdapter(jisnhurenadapter);
		JianHuRenByVolley();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			// Stops the queue that all requests from this screen share.
			queue.stop();// 释放资源
		}
	}

	// 解绑
	public void jieBangByVolley(final String unbind_uid) {
		// Posts master_id, device_id and unbind_uid to the device_masterunbind path. On errcode 0
		// it reloads the list; on any other code it toasts msg. A JSON error is only printed.
		new VolleyUtil(new VolleyCallBack() {

			@Override
			public void showToast() {

			}

			@Override
			public void refreshView(String response) {
				try {

					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						JianHuRenByVolley();
					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(SheBei_tab2.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			/**
			 * 获取post的参数
			 * 
			 * */
			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				map.put("device_id", BabyDetil.shebei.getId());
				map.put("unbind_uid", unbind_uid);
				Log.i("supeng", map.toString());
				return map;
			}

		}, getApplicationContext(), queue, new StringBuilder().append(getResources().getString(R.string.domain))
				.append("device_masterunbind").toString());
	}

	// 绑定
	public void bindOneByVolley(final String appellation) {
		// Same flow as jieBangByVolley, but it posts an appellation to editDevice_url.
		new VolleyUtil(new VolleyCallBack() {

			@Override
			public void showToast() {

			}

			@Override
			public void refreshView(String response) {
				try {

					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						JianHuRenByVolley();
					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(SheBei_tab2.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			/**
			 * 获取post的参数
			 * 
			 * */
			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				map.put("device_id", BabyDetil.shebei.getId());
				map.put("appellation", appellation);
				Log.i("supeng", map.toString());
				return map;
			}

		}, getApplicationContext(), queue, editDevice_url);
	}

	/**
	 * Fetches the rows for the current device and rebuilds jianhurens, inserting header rows.
	 * Success, a server error and a parse failure all dismiss the loading dialog.
	 */
	public void JianHuRenByVolley() {
		new VolleyUtil(new VolleyCallBack() {

			@Override
			public void showToast() {
				// This is the only showToast callback in the activity that does anything, and it
				// dismisses the dialog.
				spotsDialog.dismiss();

			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						// Clears the old rows first so a reload does not duplicate them.
						jianhurens.clear();
						boolean hasMyself = false;
						JSONArray jsonarr = responseJson.getJSONArray("data");
						for (int i = 0; i < jsonarr.length(); i++) {
							JSONObject jsonObject = jsonarr.getJSONObject(i);

							// Rows whose status is "2" are left out entirely.
							if (!"2".equals(jsonObject.getString("status"))) {

								// The "我" header is added only when the row at index 0 belongs to
								// the user. In that case the row at index 1 gets a "其他成员" header.
								// For example, with uid 5 and ids [5, 7, 9], the list becomes [我,
								// 5, 其他成员, 7, 9]. If row 1 has status "2", no second header
								// appears.
								if (i == 0
										&& (uid + "").equals(jsonObject.getString("id"))) {
									JianhuRen jianhurentitle = new JianhuRen();
									jianhurentitle.setTitlevalue("我");
									jianhurentitle.setIstitle(true);
									jianhurens.add(jianhurentitle);
									hasMyself = true;
								} else if (hasMyself && i == 1) {
									JianhuRen jianhurentitle = new JianhuRen();
									jianhurentitle.setTitlevalue("其他成员");
									jianhurentitle.setIstitle(true);
									jianhurens.add(jianhurentitle);
								}

								JianhuRen jianhuren = new JianhuRen();
								jianhuren.setId(jsonObject.getString("id"));
								jianhuren.setFace(jsonObject.getString("face"));
								jianhuren.setIsfirst(jsonObject.getString("isfirst"));
								jianhuren.setName(jsonObject.getString("name"));
								jianhuren.setNickname(jsonObject.getString("nickname"));
								jianhuren.setAppellation(jsonObject.getString("appellation"));
								jianhurens.add(jianhuren);

							}

						}

						// Redraws the list once, after all rows are added.
						jisnhurenadapter.notifyDataSetChanged();
						spotsDialog.dismiss();
					} else {
						spotsDialog.dismiss();
						String msg = responseJson.getString("msg");
						Toast.makeText(SheBei_tab2.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Dismisses here as well, so a malformed response does not leave the dialog
					// up.
					spotsDialog.dismiss();
					e.printStackTrace();
				}

			}

			/**
			 * 获取post的参数
			 * 
			 * */
			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("device_id", BabyDetil.shebei.getId());
				map.put("master_id", uid + "");
				Log.i("supeng", map.toString());
				return map;
			}

		}, getApplicationContext(), queue, post_url);
	}

}
