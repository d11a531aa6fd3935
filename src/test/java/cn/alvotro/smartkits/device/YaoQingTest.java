/*
 * Tests for YaoQing_Activity, which invites a guardian for device "1": start() sets the
 * appellation through its dialog, then a phone number is typed or picked from the Contacts
 * provider, and the submit button is pressed. On success the activity finishes, a toast appears
 * and the server holds guardian 3 with status "1". A rejected number leaves the activity open and
 * writes nothing to the invites table.
 */
package cn.alvotro.smartkits.device;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static cn.alvotro.smartkits.device.DeviceTabSupport.click;
import static cn.alvotro.smartkits.device.DeviceTabSupport.dialogView;
import static cn.alvotro.smartkits.device.DeviceTabSupport.guardian;
import static cn.alvotro.smartkits.ServerSupport.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.setting.YaoQing_Activity;
import stubserver.StubServer;

/** Inviting a guardian by appellation and a phone number, typed or picked from the contacts. */
@RunWith(RobolectricTestRunner.class)
public class YaoQingTest {

	/** The phone's contacts: one contact with a home and a mobile number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded, so the resolver hands queries to it.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Queries are routed by path: paths starting with /contacts are answered as the
			// contact lookup, with one contact whose id is 5 and whose phone flag is 1. Every
			// other URI is treated as the phone lookup, which reads the contact id from args[0].
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				c.addRow(new Object[] {5, 1});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
			// Only contact "5" has numbers, and any other id gets an empty cursor. The home number
			// comes first, so the expected "13800000003" shows the mobile number was used, with
			// its +86 prefix, spaces and dashes removed.
			if ("5".equals(args[0])) {
				c.addRow(new Object[] {"010-6666 8888", ContactsContract.CommonDataKinds.Phone.TYPE_HOME});
				c.addRow(new Object[] {"+86 138-0000-0003", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
			}
			return c;
		}

		/**
		 * Only query serves data; type lookups and writes return null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The appellation dialog is filled and confirmed before returning, so each test starts with
	 * the appellation already set and only the phone number left to supply.
	 */
	private YaoQing_Activity start(String appellation) {
		YaoQing_Activity a = Robolectric.buildActivity(YaoQing_Activity.class,
				new Intent().putExtra("device_id", "1")).setup().get();
		click(a, R.id.tv_setting_chenghu);
		((EditText) dialogView(R.id.text7_com)).setText(appellation);
		dialogView(R.id.confirm).performClick();
		return a;
	}

	@Test
	public void pickedContactBecomesGuardian() throws Exception {
		StubServer s = loggedIn(1);
		// Registering under ContactsContract.AUTHORITY routes the activity's contact queries to
		// the Contacts class above.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		YaoQing_Activity a = start("奶奶");
		click(a, R.id.clickLianxiren);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// Returns the pick with the URI of contact 5, which makes the activity run both lookups
		// and fill phoneText.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
		assertEquals("13800000003", ((EditText) a.findViewById(R.id.phoneText)).getText().toString());
		click(a, R.id.clickLianxiren_button);
		// The invite is sent asynchronously, so the test polls until the activity finishes before
		// checking the toast and the server.
		idleUntil(a::isFinishing);
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());
		assertEquals("奶奶", guardian(s, "1", 3).getString("appellation"));
		assertEquals("1", guardian(s, "1", 3).getString("status"));
	}

	@Test
	public void badTypedPhoneRefused() throws Exception {
		StubServer s = loggedIn(1);
		YaoQing_Activity a = start("奶奶");
		((EditText) a.findViewById(R.id.phoneText)).setText("1380000");
		click(a, R.id.clickLianxiren_button);
		assertEquals("请填写正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(0, s.table("invites").length());
		assertNull(guardian(s, "1", 3));
	}
}
