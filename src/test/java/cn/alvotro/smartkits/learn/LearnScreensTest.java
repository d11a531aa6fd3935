/*
 * Robolectric tests of Main_Beixue_Activity_New's video grid and EVideoShow playback, of
 * Main_Huodong_Activity's event list, and of Main_Beixue_Activity's two-tab screen. The
 * 2400dp-tall screen lets all 19 grid tiles exist as children, and native graphics give real
 * bitmap sizes. Grid pages are requested by calling PhotoWallAdapter.onScrollStateChanged
 * directly, and ServerSupport.offline and server are toggled between calls to check that a failed
 * page is requested again. The events test sends a synthetic drag to trigger RefreshableView and
 * then presses back twice; the tab test needs no server.
 */
package cn.alvotro.smartkits.learn;

import static cn.alvotro.smartkits.ServerSupport.idleFor;
import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import cn.alvotro.smartkits.EViewActivity;
import cn.alvotro.smartkits.EVideoShow;
import cn.alvotro.smartkits.EbookActivity;
import cn.alvotro.smartkits.Main_Beixue_Activity;
import cn.alvotro.smartkits.Main_Beixue_Activity_New;
import cn.alvotro.smartkits.Main_Huodong_Activity;
import cn.alvotro.smartkits.R;
import cn.alvotro.smartkits.ServerSupport;
import cn.alvotro.smartkits.SettingActivity;
import cn.alvotro.smartkits.adapter.PhotoWallAdapter;
import cn.alvotro.smartkits.util.RefreshableView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StubServer;

/** School videos, events and the two-tab learning screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2400dp")
public class LearnScreensTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits while letting the app's delays pass (image replies are delivered 100 ms late). */
	private static void until(BooleanSupplier condition) throws Exception {
		// Each poll advances the clock 20 ms, so image replies delayed by 100 ms can arrive while
		// waiting.
		idleUntil(() -> {
			idleFor(20);
			return condition.getAsBoolean();
		});
	}

	/**
	 * Date takes milliseconds, so epoch seconds are multiplied by 1000, e.g. 1778371200 becomes
	 * 1778371200000. The date is formatted in the JVM's default time zone.
	 */
	private static String day(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	@Test
	public void schoolVideosPageByEightAsTheGridScrollsAndEachTilePlaysItsVideo() throws Exception {
		StubServer s = ServerSupport.server();
		Main_Beixue_Activity_New a = Robolectric.buildActivity(Main_Beixue_Activity_New.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.photo_wall);
		// Eight children means the first page of videos has been loaded and laid out.
		idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 8);
		assertEquals("儿歌：小星星", text(grid.getChildAt(0), R.id.ebook_textView));
		// square tiles from the image server, (360 - 20) / 2 on a side
		ImageView photo = (ImageView) grid.getChildAt(0).findViewById(R.id.photo);
		// The condition also checks for width 170 (360 - 20 = 340, halved), so the wait lasts
		// until a bitmap of that size is set.
		until(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 170);
		assertEquals(170, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());

		// at the end of the grid: the next 8, then the last 3
		PhotoWallAdapter adapter = (PhotoWallAdapter) grid.getAdapter();
		// An idle scroll state on the adapter requests the next page: 8 to 16 tiles, then the last
		// 3 make 19.
		adapter.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> grid.getChildCount() == 16);
		adapter.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> grid.getChildCount() == 19);

		// a tile of a later page plays its own video
		grid.getChildAt(12).findViewById(R.id.photo).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		String link = "http://127.0.0.1:" + s.port + "/upload/learn/video/v1.mp4";
		assertEquals(link, play.getBundleExtra("Video").getString("link"));
		EVideoShow show = Robolectric.buildActivity(EVideoShow.class, play).setup().get();
		assertEquals("故事：小猫钓鱼", text(show.getWindow().getDecorView(), R.id.comon_top_title));
		ShadowVideoView video = shadowOf((VideoView) show.findViewById(R.id.video_view));
		assertEquals(link, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// The right-hand header button opens SettingActivity.
		a.findViewById(R.id.rel_base_right).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPageThatFailsToLoadIsAskedForAgainOnTheNextScroll() throws Exception {
		ServerSupport.server();
		Main_Beixue_Activity_New a = Robolectric.buildActivity(Main_Beixue_Activity_New.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.photo_wall);
		idleUntil(() -> grid.getAdapter() != null && grid.getChildCount() == 8);
		PhotoWallAdapter adapter = (PhotoWallAdapter) grid.getAdapter();
		// The scroll made while offline fails with the "网络异常！" toast; after the server is back,
		// the same scroll loads 16 tiles, and tile 8 is the next page's first video, so the failed
		// page was neither skipped nor duplicated.
		ServerSupport.offline();
		adapter.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
		ServerSupport.server();
		adapter.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleUntil(() -> grid.getChildCount() == 16);
		assertEquals("儿歌：小星星", text(grid.getChildAt(0), R.id.ebook_textView));
		assertEquals("折纸飞机", text(grid.getChildAt(8), R.id.ebook_textView));
	}

	@Test
	public void eventsListWithTheirDatesPullToRefreshAndBackTwiceExits() throws Exception {
		StubServer s = ServerSupport.server();
		Main_Huodong_Activity a = Robolectric.buildActivity(Main_Huodong_Activity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.m_huodong_list);
		// Five children are the five events on the server before the new one is added.
		idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 5);
		View first = list.getChildAt(0);
		assertEquals("亲子运动会", text(first, R.id.huodong_title));
		assertEquals("带上孩子一起来跑跳", text(first, R.id.huodong_detail));
		// The time line joins the formatted start and end dates with "~" after a fixed prefix.
		assertEquals("活动时间  " + day(1778371200) + "~" + day(1778457600), text(first, R.id.huodong_time));

		// a new event on the server; pulling the list down reloads it
		JSONArray acts = new JSONArray().put(new JSONObject().put("id", "9").put("pic", "learn/img/e1.png")
				.put("title", "新年联欢").put("desc", "一起迎新年").put("starttime", "1798761600").put("endtime", "1798848000"));
		for (int i = 0; i < s.table("activities").length(); i++) acts.put(s.table("activities").get(i));
		s.db.put("activities", acts);
		// The drag starts at y = 50, moves in 100 px steps to y = 550, with event times offset by
		// the same amounts, then lifts at 550. This pulls the list 500 px downward to set off
		// RefreshableView's refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 500; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, 50 + y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 550, 0));
		idleUntil(() -> "新年联欢".equals(text(list.getChildAt(0), R.id.huodong_title)));
		// Once the reload has been shown, the view reports its refresh as finished.
		assertEquals(RefreshableView.STATUS_REFRESH_FINISHED,
				((RefreshableView) a.findViewById(R.id.refreshable_view)).getStatus());

		// back once: a hint; back again within 2 s: exits
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed with a hint and the activity stays open; the clock does not
		// advance before the second press, so it falls inside the 2 s window and finishes the
		// activity.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void twoTabLearningScreenSwitchesBetweenBooksAndVideos() throws Exception {
		Main_Beixue_Activity a = Robolectric.buildActivity(Main_Beixue_Activity.class).setup().get();
		FragmentTabHost host = (FragmentTabHost) a.findViewById(android.R.id.tabhost);
		// The 100 ms idle lets the tab host attach its first fragment, which is tagged "0".
		idleFor(100);
		assertEquals(0, host.getCurrentTab());
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("0") instanceof EbookActivity);

		RadioButton videos = (RadioButton) a.findViewById(R.id.tab_rb_2);
		videos.performClick();
		idleFor(100);
		assertEquals(1, host.getCurrentTab());
		// The second tab's fragment is tagged "1", and its view holds the photo_wall grid.
		EViewActivity eview = (EViewActivity) a.getSupportFragmentManager().findFragmentByTag("1");
		assertTrue(eview.getView().findViewById(R.id.photo_wall) instanceof GridView);
		// The selected button turns app_color_blue while the other turns text_gray.
		assertEquals(a.getResources().getColor(R.color.app_color_blue), videos.getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.text_gray),
				((RadioButton) a.findViewById(R.id.tab_rb_1)).getCurrentTextColor());

		a.findViewById(R.id.tab_rb_1).performClick();
		idleFor(100);
		assertEquals(0, host.getCurrentTab());
		// As on the video grid screen, the right-hand header button opens SettingActivity.
		a.findViewById(R.id.rel_base_right).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
