/*
 * Drives the life tab (GuideViewActivity2), the LifeGuideView pager and the panorama MyActivity
 * under Robolectric, against a StubServer obtained from ServerSupport. The first test waits for
 * the tab's banner downloads, which are recorded in the "user_download" preferences, and compares
 * the saved file byte for byte with the served one. It then taps each pager page through tap and
 * builds the started intents into the buy page or the local page. The other two tests check the
 * guide's page count, and the panorama's settings button and hotspot listener.
 */
package cn.alvotro.smartkits;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvotro.smartkits.buy.TongxieBuyActivity;

import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.structs.PLPosition;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The life tab, the life guide and the panorama screen. */
@RunWith(RobolectricTestRunner.class)
public class LifeTabTest {

	/**
	 * Casts the found view to TextView, so an id naming another kind of view throws
	 * ClassCastException.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps a page of the life tab and returns what it started. */
	private static Intent tap(ActivityController<GuideViewActivity2> c, int page, int id) {
		// Cycles the activity through pause and resume, the same step after which downloaded
		// banners are shown, before any paging.
		c.pause().resume();
		ViewPager vp = (ViewPager) c.get().findViewById(R.id.viewpager);
		vp.setCurrentItem(page);
		// Lets the pager lay out the selected page; until then the page's views may not be
		// attached and the lookup below can return null.
		ServerSupport.idleFor(100);
		vp.findViewById(id).performClick();
		// Consumes the recorded intent, so each tap sees only what its own click started; null if
		// the click started nothing.
		return shadowOf(c.get()).getNextStartedActivity();
	}

	@Test
	public void lifeTabShowsTheServersBannersAndOpensTheBuyOrTheLocalPage() throws Exception {
		StubServer s = ServerSupport.server();
		// Every expected link sits under this base URL, built from the server's actual port.
		String host = "http://127.0.0.1:" + s.port + "/upload/life/";
		ActivityController<GuideViewActivity2> c = Robolectric.buildActivity(GuideViewActivity2.class).setup();
		SharedPreferences dl = RuntimeEnvironment.getApplication().getSharedPreferences("user_download", Context.MODE_PRIVATE);
		// Downloads finish asynchronously; each entry reads "file name,ok" once its banner is
		// saved, as the assertion below shows.
		idleUntil(() -> dl.getString("downloadImage1", "").endsWith(",ok") && dl.getString("downloadImage2", "").endsWith(",ok"));
		assertEquals("shoes_banner.png,ok", dl.getString("downloadImage1", ""));
		// the watch page keeps the server's default banner: nothing to download
		assertEquals("", dl.getString("downloadImage3", ""));
		// The saved file is named after the preference key, not after the served file name.
		File banner = new File(Environment.getExternalStorageDirectory(), "smartkitsImage/downloadImage1");
		assertArrayEquals(Files.readAllBytes(s.file("life/shoes_banner.png").toPath()), Files.readAllBytes(banner.toPath()));
		// shown from the next time the tab comes back (the served banner is 64 x 96, the bundled one is not)
		c.pause().resume();
		ServerSupport.idleFor(100);
		ImageView image1 = (ImageView) c.get().findViewById(R.id.imageView1);
		// 96 is the served banner's height, so this height proves the downloaded file is displayed
		// rather than the bundled one.
		assertEquals(96, ((BitmapDrawable) image1.getDrawable()).getBitmap().getHeight());

		// shoes: a buy link
		Intent shoes = tap(c, 0, R.id.life1);
		// The URL travels in an extra whose key depends on the page: "shoesurl" here and
		// "watchurl" for page 2.
		assertEquals(host + "shoes.html", shoes.getStringExtra("shoesurl"));
		// Built from the captured intent, so the buy page reads the same extras the tab put in.
		TongxieBuyActivity buy = Robolectric.buildActivity(TongxieBuyActivity.class, shoes).setup().get();
		assertEquals("定位鞋", text(buy, R.id.comon_top_title));
		assertEquals(host + "shoes.html", shadowOf((WebView) buy.findViewById(R.id.buy_webview)).getLastLoadedUrl());

		Intent cloth = tap(c, 1, R.id.life2);
		// clothes: no link, the local page
		assertEquals(YifuActivity.class.getName(), cloth.getComponent().getClassName());
		YifuActivity yifu = Robolectric.buildActivity(YifuActivity.class, cloth).setup().get();
		assertEquals("衣服", text(yifu, R.id.comon_top_title));

		Intent watch = tap(c, 2, R.id.life3);
		assertEquals(host + "watch.html", watch.getStringExtra("watchurl"));
		buy = Robolectric.buildActivity(TongxieBuyActivity.class, watch).setup().get();
		assertEquals("定位手表", text(buy, R.id.comon_top_title));
		assertEquals(host + "watch.html", shadowOf((WebView) buy.findViewById(R.id.buy_webview)).getLastLoadedUrl());
	}

	@Test
	public void lifeGuidePagesThroughShoesClothesAndWatch() {
		LifeGuideView g = Robolectric.buildActivity(LifeGuideView.class).setup().get();
		ViewPager vp = (ViewPager) g.findViewById(R.id.viewpager);
		// The guide has exactly three pages, and the first page's view is attached right after
		// setup.
		assertEquals(3, vp.getAdapter().getCount());
		assertNotNull(vp.findViewById(R.id.life1));
		// life3 lives on the last page and is only found after paging there and idling.
		vp.setCurrentItem(2);
		ServerSupport.idleFor(100);
		assertNotNull(vp.findViewById(R.id.life3));
	}

	@Test
	public void panoramaOpensSettingsAndAHotspotOpensTheGoods() {
		MyActivity m = Robolectric.buildActivity(MyActivity.class).setup().get();
		// the scene res/raw/myjson_cubic and its images load (a failed load shows "Error: ...")
		assertNull(ShadowToast.getLatestToast());
		m.findViewById(R.id.rel_base_right).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// what the panorama tells its listener when hotspot 7 is tapped
		m.getListener().onDidClickHotspot(m, () -> 7L, new CGPoint(), new PLPosition());
		assertEquals("你点击了 7 按钮", ShadowToast.getTextOfLatestToast());
		Intent goods = shadowOf(m).getNextStartedActivity();
		assertEquals(Life_goodsActivity.class.getName(), goods.getComponent().getClassName());
		// Built from the captured intent, so the goods page gets whatever extras the hotspot
		// handler attached.
		Life_goodsActivity g = Robolectric.buildActivity(Life_goodsActivity.class, goods).setup().get();
		assertNotNull(g.findViewById(R.id.life_buy_btn));
	}
}
