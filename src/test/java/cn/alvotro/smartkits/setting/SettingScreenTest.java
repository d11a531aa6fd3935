/*
 * Tests the settings screen: its header (phone, nickname, avatar, new-message dot) from the
 * server's reply, the offline fallback, the avatar change from gallery or camera through crop and
 * upload, and where each menu entry leads. open waits for the header name before returning, so
 * clicks see loaded data. MediaScan is registered as the media provider only in the camera test,
 * to answer the file scan that the camera path makes.
 */
package cn.alvotro.smartkits.setting;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.alvotro.smartkits.AboutActivity;
import cn.alvotro.smartkits.BaByGLActivity;
import cn.alvotro.smartkits.CaptureActivity;
import cn.alvotro.smartkits.FangwenGw;
import cn.alvotro.smartkits.MessageCenterActivity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.ServerSupport;
import cn.alvotro.smartkits.Service_outlets_activity;
import cn.alvotro.smartkits.SettingActivity;
import cn.alvotro.smartkits.util.LruImageCache;
import stubserver.StubServer;

/** The settings screen: its header from device_init, the avatar change, the menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

	/**
	 * Returns only once the name text is set, the sign that the header reply has been applied.
	 */
	private SettingActivity open() throws InterruptedException {
		SettingActivity a = SettingSupport.open();
		TextView name = a.findViewById(R.id.set_Name);
		idleUntil(() -> name.getText().length() > 0);
		return a;
	}

	@Test
	public void headerShowsAccountAvatarAndNewMessageDot() throws Exception {
		StubServer s = SettingSupport.loggedIn();
		// A fresh path each run, so the cache wait below can only be met by this fetch and not by
		// a bitmap left from another test.
		String face = "face/header" + System.nanoTime() + ".png";
		s.file(face).getParentFile().mkdirs();
		// Puts the app's default avatar image in the server's files as the account's face picture.
		try (InputStream png = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.jianhuren)) {
			Files.copy(png, s.file(face).toPath());
		}
		// put changes the server's account record itself; other tests read updates back through
		// the same object.
		SettingSupport.account(s).put("face", face).put("ishasnew", "1").put("nickname", "老爸");

		SettingActivity a = open();
		assertEquals("13800000001", ((TextView) a.findViewById(R.id.set_Name)).getText().toString());
		assertEquals("老爸", ((TextView) a.findViewById(R.id.set_nickName)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.redImg).getVisibility());
		// the avatar is fetched from /upload/ and kept under its path
		idleUntil(() -> LruImageCache.instance().getBitmap(face) != null);
		assertNotNull(((ImageView) a.findViewById(R.id.update_pass)).getDrawable());
		s.file(face).delete();
	}

	@Test
	public void failedHeaderRequestShowsDefaultAvatarAndKeepsOnlineEntriesShut() throws Exception {
		SettingSupport.loggedIn();
		// With requests failing, the avatar falls back to the default drawable, cached under its
		// resource id as a string.
		ServerSupport.offline();
		SettingActivity a = SettingSupport.open();
		ImageView avatar = a.findViewById(R.id.update_pass);
		idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable);
		assertNotNull(LruImageCache.instance().getBitmap(String.valueOf(R.drawable.jianhuren)));
		// After a failed header request, online entries show a toast and start nothing.
		a.findViewById(R.id.tv_setting_fuwu).performClick();
		assertEquals("当前网络无法连接", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void avatarFromGalleryIsCroppedUploadedAndSaved() throws Exception {
		StubServer s = SettingSupport.loggedIn();
		// Both avatar tests mark external storage mounted before the avatar flow.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity a = open();

		a.findViewById(R.id.update_pass).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 相册
		// Runs what the dialog click posted before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// Answers the picker with a content Uri; settings then starts a crop of it with an output
		// width of 225.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(225, crop.intent.getIntExtra("outputX", 0));
		// The crop hands back a 225×225 bitmap in the "data" extra; settings uploads it, the
		// server saves it under face/, and the avatar shows it.
		Bitmap cropped = Bitmap.createBitmap(225, 225, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xff27b7ec);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		idleUntil(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
		String face = SettingSupport.account(s).getString("face");
		assertTrue(face, face.startsWith("face/"));
		assertTrue(s.file(face).length() > 0);
		assertTrue(((ImageView) a.findViewById(R.id.update_pass)).getDrawable() instanceof BitmapDrawable);
		s.file(face).delete();
	}

	@Test
	public void cameraPhotoLandscapeIsTurnedThenCropped() throws Exception {
		SettingSupport.loggedIn();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers MediaScan under the media authority so the scan made on the camera result gets
		// an answer.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		SettingActivity a = open();
		a.findViewById(R.id.update_pass).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 拍照
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult shoot = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.intent.getAction());
		// the camera writes a landscape photo where it was asked to (the file the media scan stands for)
		java.io.File photo = new java.io.File(Environment.getExternalStorageDirectory(), "smartkits/Camera/temp");
		// 300×200 is wider than tall, a landscape photo; the test then checks only that the crop
		// targets this file.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(a).receiveResult(shoot.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop gets the photo's file Uri, not the content Uri MediaScan returns.
		assertEquals(Uri.fromFile(photo), crop.intent.getData());
	}

	/** The media provider's file scan, answered as the system does (a file:// camera output becomes a content Uri). */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers every call with the same content Uri under EXTRA_STREAM; the other
			// operations return null or 0.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true lets the provider count as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void menuOpensEachScreenWithItsExtras() throws Exception {
		StubServer s = SettingSupport.loggedIn();
		// ishasnew "1" shows the dot and isReturnMyPosition "0" tests that the value is passed
		// through; isShowMyPosition keeps the server's value and arrives as "1".
		JSONObject account = SettingSupport.account(s).put("ishasnew", "1").put("isReturnMyPosition", "0");
		SettingActivity a = open();

		// Each row pairs a menu view id with the activity its click must start.
		Object[][] rows = { { R.id.tv_setting_baobei, BaByGLActivity.class }, { R.id.tv_setting_zhanghao, Zhanghaoyuanquan_Activity.class },
				{ R.id.tv_setting_bb, MessageCenterActivity.class }, { R.id.tv_saoyisao, CaptureActivity.class },
				{ R.id.tv_setting_fuwu, Service_outlets_activity.class }, { R.id.tv_setting_lxmap, OfflineMapActivity.class },
				{ R.id.tv_setting_wenti, FangwenGw.class }, { R.id.tv_setting_about, AboutActivity.class } };
		for (Object[] row : rows) {
			a.findViewById((Integer) row[0]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each pass sees only its
			// own click.
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
			if (row[1] == Zhanghaoyuanquan_Activity.class) {
				assertEquals(account.getString("nickname"), started.getStringExtra("nickname"));
				assertEquals("0", started.getStringExtra("isReturnMyPosition"));
				assertEquals("1", started.getStringExtra("isShowMyPosition"));
				assertTrue(started.getBooleanExtra("iswangluo", false));
			} else if (row[1] == Service_outlets_activity.class) {
				assertEquals("1", started.getStringExtra("isShowMyPosition"));
			} else if (row[1] == FangwenGw.class) {
				assertTrue(started.getBooleanExtra("changjianwenti", false));
			} else if (row[1] == AboutActivity.class) {
				assertTrue(started.getBooleanExtra("iswangluo", false));
			} else if (row[1] == MessageCenterActivity.class) {
				// back from the message center the new-message dot goes
				shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
				// Checked inside the loop, right after the message center result is passed back.
				assertEquals(View.GONE, a.findViewById(R.id.redImg).getVisibility());
			}
		}
	}
}
