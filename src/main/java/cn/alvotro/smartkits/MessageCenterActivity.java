/*
 * Shows the user's messages in two tabs, "1" and "2", chosen with a radio group, as a paged list
 * that the SwipeListView loads more of as it scrolls. GetMessageByVolley asks the server for one
 * page and turns each entry into a Message in the shared `messages` list, which the MessageAdapter
 * draws. The fields `type` (shown tab) and `offset` (start of the next page) tie the requests
 * together: switching tabs resets `offset` to 0 and replaces the list, while loadMore appends at
 * `offset`. Swiping a row open and tapping its right button deletes that message through
 * DelByVolley. On creation yueDuByVolley also sends ishasnew = 0 for this user.
 */
package cn.alvotro.smartkits;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.adapter.MessageAdapter;
import cn.alvotro.smartkits.model.Message;
import cn.alvotro.smartkits.setting.WuRao_Activity;
import cn.alvotro.smartkits.util.SwipeListView;
import cn.alvotro.smartkits.util.VolleyUtil;
import cn.alvotro.smartkits.util.loading.SpotsDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity implements
		View.OnClickListener, SwipeListView.OnLoadMore {
	private RelativeLayout rel_base_left, rel_base_right;
	private SpotsDialog spotsDialog;// 这里需要传进去当前Activity
	private LinearLayout sorry_view;
	private TextView sorry_view_id, comon_top_title;
	private RequestQueue queue;
	/**
	 * `type` is the tab on screen, "1" or "2"; a page whose tab differs from it is dropped when it
	 * arrives.
	 */
	private String post_url, device_editInfo = "", device_delMessage, type;
	private List<Message> messages = new ArrayList<Message>();
	private MessageAdapter messageAdapter;
	/**
	 * `size` is the page size (10, set in onCreate); `offset` is where the next page starts and
	 * grows by `size` after each page that has rows, whatever the row count.
	 */
	private int size, offset;
	private SwipeListView message_list;
	private String post_img_path;
	/**
	 * Read from the "user" preferences, -1 when absent, and sent as master_id in every request.
	 */
	private int uid;
	private RadioGroup main_radio;

	@SuppressWarnings("null")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.message_center_new);
		Intent intent = getIntent();
		// With NOTICE set, the "type" extra picks the first tab; a value other than "1" or "2"
		// selects no tab and sends no request.
		Boolean NOTICE = intent.getBooleanExtra("NOTICE", false);
		type = "1";
		size = 10;
		device_editInfo = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_editInfo);
		device_delMessage = getResources().getString(R.string.domain)
				+ "device_delMessage";
		spotsDialog = new SpotsDialog(this);
		spotsDialog.show();
		rel_base_right = (RelativeLayout) findViewById(R.id.rel_base_right);
		rel_base_right.setOnClickListener(this);
		sorry_view = (LinearLayout) findViewById(R.id.sorry_view);
		sorry_view_id = (TextView) findViewById(R.id.sorry_view_id);
		queue = Volley.newRequestQueue(this);

		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);

		post_url = getResources().getString(R.string.domain)
				+ getResources().getString(R.string.device_getMessage);

		SharedPreferences sharedPreferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		uid = sharedPreferences.getInt("uid", -1);
		message_list = (SwipeListView) findViewById(R.id.message_list);

		post_img_path = getResources().getString(R.string.imgdomain);

		messageAdapter = new MessageAdapter(messages, this, this, queue);
		message_list.setAdapter(messageAdapter);
		// The swipe list exposes a right button per row; this listener connects it to the delete
		// request.
		messageAdapter
				.setOnRightItemClickListener(new MessageAdapter.onRightItemClickListener() {
					@Override
					public void onRightItemClick(View v, int position) {
						// The id is taken at click time; DelByVolley removes the row with that id once
						// the server answers errcode 0, wherever the list has it by then.
						DelByVolley(messages.get(position).getId(), position);
					}
				});
		message_list.setLoadMoreListen(this);

		main_radio = (RadioGroup) findViewById(R.id.main_radio);
		if (NOTICE) {
			// This local `type` hides the field, so the "2" branch sets this.type itself; the "1"
			// branch keeps the "1" set above.
			String type = intent.getStringExtra("type");
			if ("1".equals(type)) {
				// check() runs before the change listener is registered below, so it only marks
				// the tab and the request is sent explicitly.
				main_radio.check(R.id.xingtong);
				offset = 0;
				GetMessageByVolley("1", true, offset, size);
			} else if ("2".equals(type)) {
				main_radio.check(R.id.richang);
				this.type = "2";
				offset = 0;
				GetMessageByVolley("2", true, offset, size);
			}
		} else {
			main_radio.check(R.id.xingtong);
			type = "1";
			offset = 0;
			GetMessageByVolley("1", true, offset, size);
		}
		main_radio
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each tab switch closes any open swipe menu, shows the loading dialog and
						// reloads from offset 0.
						switch (checkedId) {
						case R.id.xingtong:
							message_list
									.hiddenRight(message_list.mPreItemView);
							spotsDialog.show();
							type = "1";
							offset = 0;
							GetMessageByVolley("1", true, offset, size);
							break;
						case R.id.richang:
							message_list
									.hiddenRight(message_list.mPreItemView);
							spotsDialog.show();
							type = "2";
							offset = 0;
							GetMessageByVolley("2", true, offset, size);
							break;
						default:
							break;
						}
					}
				});
		yueDuByVolley();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Boolean NOTICE = intent.getBooleanExtra("NOTICE", false);
		if (NOTICE) {
			String type = intent.getStringExtra("type");
			if ("1".equals(type)) {
				// The change listener is registered by now, so when check() changes the selection
				// it also sets `type` and sends its own refresh; the "2" branch relies on that to
				// update `type`.
				main_radio.check(R.id.xingtong);
				offset = 0;
				GetMessageByVolley("1", true, offset, size);
			} else if ("2".equals(type)) {
				main_radio.check(R.id.richang);
				offset = 0;
				GetMessageByVolley("2", true, offset, size);
			}
		} else {
			main_radio.check(R.id.xingtong);
			type = "1";
			offset = 0;
			GetMessageByVolley("1", true, offset, size);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_BACK == keyCode) {
				// The back key goes through back_finish so the broadcast is sent before the screen
				// closes.
				back_finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_base_left:
			back_finish();
			break;
		case R.id.rel_base_right:
			Intent intent = new Intent(MessageCenterActivity.this,
					WuRao_Activity.class);
			startActivity(intent);
			break;
		}
	}

	private void back_finish() {
		// Sent to any receiver registered for the action "ACTION_NAME", with resultCode "9" as a
		// string extra.
		Intent mIntent = new Intent("ACTION_NAME");
		mIntent.putExtra("resultCode", "9");
		sendBroadcast(mIntent);
		finish();
	}

	/**
	 * messageId is sent as message_id. The swipe menu closes on every outcome, but the row is
	 * removed only on errcode 0.
	 */
	public void DelByVolley(final String messageId, final int position) {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					// A missing errcode throws and lands in the catch, which only closes the swipe
					// menu.
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						for (int i = 0; i < messages.size(); i++) {
							if (messageId.equals(messages.get(i).getId())) {
								messages.remove(i);
								break;
							}
						}
						messageAdapter.notifyDataSetChanged();
						message_list.hiddenRight(message_list.mPreItemView);
					} else {
						message_list.hiddenRight(message_list.mPreItemView);
					}
				} catch (JSONException e) {
					message_list.hiddenRight(message_list.mPreItemView);
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				map.put("message_id", messageId);
				return map;
			}

		}, this.getApplicationContext(), queue, device_delMessage);
	}

	public void yueDuByVolley() {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
			}

			@Override
			public void refreshView(String response) {
				try {
					// Only parses the answer; neither outcome changes the screen.
					new JSONObject(response).getInt("errcode");
				} catch (JSONException e) {
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				map.put("ishasnew", "0");
				return map;
			}

		}, this.getApplicationContext(), queue, device_editInfo);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			// Stops the queue so it dispatches no more requests once the activity is gone.
			queue.stop();
		}
	}

	/**
	 * isRefresh means refresh: always ask for offset 0 and replace the list. false means append the
	 * page at _offset and end the list's load-more state. showToast is the network-failure path.
	 */
	public void GetMessageByVolley(final String type, final boolean isRefresh,
			final int _offset, final int _size) {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {

			@Override
			public void showToast() {
				sorry_view_id.setText("当前网络无法连接");
				sorry_view.setVisibility(View.VISIBLE);
				spotsDialog.dismiss();
				if (!isRefresh) {
					message_list.onLoadComplete();
				}
			}

			@Override
			public void refreshView(String response) {
				// A page of a tab that is no longer shown is dropped.
				if (!type.equals(MessageCenterActivity.this.type)) {
					if (!isRefresh) {
						message_list.onLoadComplete();
					}
					return;
				}
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					// One day in milliseconds, compared against differences of two local
					// midnights.
					long day = 24 * 60 * 60 * 1000;
					if (errcode == 0) {
						if (isRefresh) {
							// Cleared only once the answer is good, so a failed refresh leaves the
							// old rows on screen.
							offset = 0;
							messages.clear();
						}
						JSONArray dataArr = responseJson.getJSONArray("data");

						for (int i = 0; i < dataArr.length(); i++) {
							Message message = new Message();
							JSONObject jsonObj = dataArr.getJSONObject(i);

							// create_time arrives as seconds and is scaled to milliseconds.
							long create_time_long = Long.parseLong(jsonObj
									.getString("create_time")) * 1000;
							create_time_long = toDayStart(create_time_long);

							// Both ends are cut to local midnight, so datacha is a whole number of
							// days: a message from 23:50 yesterday read at 00:10 today gives
							// datacha == day and the label "昨天", though only 20 minutes passed.
							long datacha = toDayStart(System
									.currentTimeMillis()) - create_time_long;
							String create_time_s = "";
							// Two or more days back shows month-day from the uncut time; a
							// creation date after today leaves the label empty.
							if (datacha > day) {
								SimpleDateFormat sdf = new SimpleDateFormat(
										"MM-dd");
								create_time_s = sdf.format(new java.util.Date(
										Long.parseLong(jsonObj
												.getString("create_time"))
												* 1000L));
							} else if (datacha == day) {
								create_time_s = "昨天";
							} else if (datacha == 0) {
								create_time_s = "今天";
							}

							message.setId(jsonObj.getString("id"));
							message.setEid(jsonObj.getString("eid"));
							message.setMaster_id(jsonObj.getString("master_id"));
							message.setTitle(jsonObj.getString("title"));
							message.setStatus(jsonObj.getString("status"));
							message.setType(jsonObj.getString("type"));
							message.setDatatime(create_time_s);
							message.setDetail(jsonObj.getString("desc"));
							// The image URL is the image domain with the server's pic path
							// appended.
							message.setImgUrl(post_img_path
									+ jsonObj.getString("pic"));
							messages.add(message);

						}
						messageAdapter.notifyDataSetChanged();
						// Example: first page of 10 rows moves offset from 0 to 10, so the next
						// loadMore asks for offset 10; an empty page leaves offset where it was.
						if (dataArr.length() != 0) {
							offset = offset + size;
						}
						// The empty-state view is only set on a refresh; a load-more that brings
						// nothing changes it not.
						if (isRefresh) {
							if (dataArr.length() == 0) {
								sorry_view_id.setText("暂时没有任何信息");
								sorry_view.setVisibility(View.VISIBLE);
							} else {
								sorry_view.setVisibility(View.GONE);
							}
						}
						spotsDialog.dismiss();
						if (!isRefresh) {
							message_list.onLoadComplete();
						}
					} else {
						spotsDialog.dismiss();
						// A non-zero errcode without "msg" throws here and is handled by the catch
						// below.
						String msg = responseJson.getString("msg");
						Toast.makeText(MessageCenterActivity.this, msg,
								Toast.LENGTH_SHORT).show();
						if (!isRefresh) {
							message_list.onLoadComplete();
						}
					}
				} catch (JSONException e) {
					spotsDialog.dismiss();
					e.printStackTrace();
					if (!isRefresh) {
						message_list.onLoadComplete();
					}
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");
				map.put("type", type);
				if (isRefresh) {
					map.put("offset", 0 + "");
				} else {
					map.put("offset", _offset + "");
				}
				map.put("size", _size + "");
				return map;
			}

		}, this.getApplicationContext(), queue, post_url);
	}

	/**
	 * 将毫秒时间截断为当天零点的毫秒
	 */
	public long toDayStart(long timerlong) {
		// Formatting to "yyyy-MM-dd" and parsing back in the default time zone drops the hours,
		// minutes, seconds and milliseconds, giving local midnight of that day.
		return String2long(long2String(timerlong));
	}

	/**
	 * 将一个long型的数据转化为String
	 */
	@SuppressLint("SimpleDateFormat")
	public String long2String(long timerlong) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(timerlong);
	}

	/**
	 * 日期转换为毫秒
	 */
	@SuppressLint("SimpleDateFormat")
	public long String2long(String timer) {
		// Stays 0 when the text does not parse.
		long reuslt = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = format.parse(timer);
			reuslt = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return reuslt;
	}

	@Override
	public void loadMore() {
		// Called by the SwipeListView when more rows are wanted; every non-refresh path in
		// GetMessageByVolley calls onLoadComplete to end that state.
		GetMessageByVolley(type, false, offset, size);
	}
}
