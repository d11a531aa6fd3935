/*
 * Invites a contact to a device that the user names. The user fills in a phone number by typing it
 * or by picking a system contact, and chooses a form of address in a ConfirmDialog. Sending checks
 * both values and then posts master_id, the device_id intent extra, the phone and the form of
 * address to the domain's "device_invite" URL. A reply with errcode 0 shows the server's message
 * and closes the screen; any other reply only shows the message.
 */
package cn.alvotro.smartkits.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvotro.smartkits.BaseActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.util.ConfirmDialog;
import cn.alvotro.smartkits.util.PhoneUtil;
import cn.alvotro.smartkits.util.VolleyUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YaoQing_Activity extends BaseActivity implements View.OnClickListener {

	private TextView comon_top_title;
	private RelativeLayout rel_base_left;

	private RelativeLayout tv_setting_chenghu;

	private TextView chenghutext;

	private ImageView clickLianxiren = null;// 点击图标后跳转到通讯录
	private EditText phoneText = null;// 点击图标后显示选中联系人的电话号码
	private Button clickLianxiren_button = null;

	private String post_url = "";
	private SharedPreferences sharedPre;
	private int uid;
	/**
	 * Comes from the "device_id" extra of the starting intent and is sent unchanged with each
	 * invitation.
	 */
	private String device_id;

	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yaoqing_activity);
		queue = Volley.newRequestQueue(this);
		device_id = this.getIntent().getStringExtra("device_id");

		clickLianxiren = (ImageView) findViewById(R.id.clickLianxiren);
		clickLianxiren.setOnClickListener(this);
		phoneText = (EditText) findViewById(R.id.phoneText);

		comon_top_title = (TextView) findViewById(R.id.comon_top_title);
		comon_top_title.setText("邀请联系人");

		rel_base_left = (RelativeLayout) findViewById(R.id.rel_base_left);
		rel_base_left.setOnClickListener(this);

		chenghutext = (TextView) findViewById(R.id.chenghutext);

		tv_setting_chenghu = (RelativeLayout) findViewById(R.id.tv_setting_chenghu);
		tv_setting_chenghu.setOnClickListener(this);
		clickLianxiren_button = (Button) findViewById(R.id.clickLianxiren_button);
		clickLianxiren_button.setOnClickListener(this);

		post_url = getResources().getString(R.string.domain) + "device_invite";
		sharedPre = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Falls back to -1 when no user is stored, and that value is still sent as master_id.
		uid = sharedPre.getInt("uid", -1);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			queue.stop();
		}
	}

	/**
	 * The form of address is read from chenghutext when the request parameters are built, not when
	 * this method is called.
	 */
	public void YaoQingByVolley(final String phone) {
		new VolleyUtil(new VolleyUtil.VolleyCallBack() {
			@Override
			public void showToast() {

			}

			@Override
			public void refreshView(String response) {
				try {
					JSONObject responseJson = new JSONObject(response);
					int errcode = responseJson.getInt("errcode");
					if (errcode == 0) {
						String msg = responseJson.getString("msg");
						Toast.makeText(YaoQing_Activity.this, msg,
								Toast.LENGTH_SHORT).show();
						YaoQing_Activity.this.finish();

					} else {
						String msg = responseJson.getString("msg");
						Toast.makeText(YaoQing_Activity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(YaoQing_Activity.this,
							"YaoQing_Activity服务器返回不正确Json", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public Map<String, String> getmap() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("master_id", uid + "");// 用户id
				map.put("device_id", device_id);
				map.put("phone", phone);
				map.put("appellation", chenghutext.getText().toString());
				Log.i("appdev", map.toString());
				return map;
			}

		}, getApplicationContext(), queue, post_url);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_setting_chenghu:
			final ConfirmDialog confirmDialog = new ConfirmDialog(this, "称呼",
					"确定", "取消", "");
			confirmDialog.setCancelable(false);
			confirmDialog.show();
			confirmDialog
					.setClicklistener(new ConfirmDialog.ClickListenerInterface() {

						@Override
						public void doConfirm() {
							String qita = confirmDialog.text7_com.getText()
									.toString();
							// Text typed into the dialog wins over a selected option. When both
							// are empty, the dialog stays open and only a toast is shown.
							if (qita.equals("") && confirmDialog.selecttext.equals("")) {
								Toast.makeText(YaoQing_Activity.this, "请输入称呼",
										Toast.LENGTH_LONG).show();
								return;
							} else {
								if (qita.equals("")) {
									chenghutext.setText(confirmDialog.selecttext);
								} else {
									chenghutext.setText(qita);
								}
								confirmDialog.dismiss();
							}
						}

						@Override
						public void doCancel() {
							confirmDialog.dismiss();
						}
					});
			break;

		case R.id.rel_base_left:
			finish();
			break;
		case R.id.clickLianxiren:
			// 打开系统联系人
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			// Request code 1 is the one onActivityResult matches to read the picked contact.
			startActivityForResult(intent, 1);
			break;
		case R.id.clickLianxiren_button:
			String phone = phoneText.getText().toString().trim();
			// A form of address that is empty or still reads "称呼 请设置" counts as unset. It is
			// checked before the phone.
			if (chenghutext.getText().toString()==null||"".equals(chenghutext.getText().toString())||"称呼 请设置".equals(chenghutext.getText().toString())) {
				Toast.makeText(YaoQing_Activity.this, "请填写称呼", Toast.LENGTH_SHORT).show();
			} else if (phone == null || "".equals(phone)) {
				Toast.makeText(YaoQing_Activity.this, "请填写手机号码", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The number must also pass PhoneUtil.IsPhone before anything is sent; otherwise
				// only a toast is shown.
				if (PhoneUtil.IsPhone(phone)) {
					YaoQingByVolley(phone);
				} else {
					Toast.makeText(YaoQing_Activity.this, "请填写正确的手机号码",
							Toast.LENGTH_SHORT).show();
					return;
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Uri contactData = data.getData();
				// The picked contact's URI yields that contact's row, and moveToFirst positions
				// the cursor on it before it is read.
				Cursor c = managedQuery(contactData, null, null, null, null);
				c.moveToFirst();
				String phoneNum = getContactPhone(c);
				// Example: "+86 123-4567-8901" loses its spaces, then "+86", then the dashes, and
				// becomes "12345678901". A contact with no mobile number yields "", which clears
				// the field.
				phoneNum = phoneNum.replaceAll(" ", "");
				phoneNum = phoneNum.replace("+86", "");
				phoneNum = phoneNum.replace("-", "");
				phoneText.setText(phoneNum);
			}
			break;
		}
	}

	/**
	 * Returns the last mobile-type number found for the contact in the given cursor row, or ""
	 * when the contact has no phone or none of its numbers is a mobile one.
	 */
	private String getContactPhone(Cursor cursor) {
		int hasPhoneColumn = cursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int hasPhoneNumber = cursor.getInt(hasPhoneColumn);
		String phoneResult = "";
		if (hasPhoneNumber > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人的电话号码的cursor;
			Cursor phones = getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, "contact_id = ?", new String[] { contactId }, null);
			if (phones.moveToFirst()) {
				while (!phones.isAfterLast()) {
					// 遍历所有的电话号码
					int index = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					int typeindex = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int phone_type = phones.getInt(typeindex);
					String phoneNumber = phones.getString(index);
					// 只取手机号码
					switch (phone_type) {
					// Each mobile number overwrites the previous one, so the last one in cursor
					// order is kept; other number types are skipped.
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						phoneResult = phoneNumber;
						break;
					}
					phones.moveToNext();
				}
			}
			if (!phones.isClosed()) {
				phones.close();
			}
		}
		return phoneResult;
	}

}
