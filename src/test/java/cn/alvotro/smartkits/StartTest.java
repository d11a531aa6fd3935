/*
 * Tests the launcher's Splash routing, the splash picture, and the two guide activities. launch()
 * builds a Splash and advances the looper clock past its delays, then returns the intent it
 * started. With that intent, one test walks the routing states by editing preferences between
 * launches. The picture test relies on the first launch having downloaded the image that later
 * splashes show. The guide tests drive the ViewPager directly and advance the clock so that page
 * changes, animations and downloads take effect.
 */
package cn.alvotro.smartkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.alvotro.smartkits.adapter.ViewPagerAdapter;
import cn.alvotro.smartkits.buy.TongxieBuyActivity;
import cn.alvotro.smartkits.setting.ShouShi_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import stubserver.StubServer;

/** The launcher's splash, its picture, and the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reset from its seed before each test by ServerSupport.server(), which also gives the phone
     * its IMEI.
     */
    private StubServer s;

    @Before
    public void setUp() throws Exception {
        s = ServerSupport.server();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Launches the splash, lets its delays pass and returns the screen it opened. */
    static Intent launch() {
        Splash a = Robolectric.buildActivity(Splash.class).setup().get();
        // The clock moves four seconds in all, in two steps, so that the splash's delays run.
        ServerSupport.idleFor(1000);
        ServerSupport.idleFor(3000);
        // The splash must finish itself after routing, so that back does not return to it.
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void splashRoutesByFirstUseLoginAndGestureLock() {
        // the launcher opens Splash through the manifest
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Splash.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name);
        // First launch: no isFirstUse flag yet, so the guide opens and the flag is written as
        // false.
        assertEquals(GuideViewActivity1.class.getName(), screen(launch()));
        assertFalse(prefs("isFirstUse").getBoolean("isFirstUse", true));
        // Second launch: past the first use but no uid stored, so the login screen opens.
        assertEquals(MainActivity.class.getName(), screen(launch()));
        prefs("user").edit().putInt("uid", 1).commit();
        // With uid 1 stored the main tabs open.
        assertEquals(ViewMainActivity.class.getName(), screen(launch()));
        prefs("user").edit().putBoolean("issetShoushi", true).commit();
        // With issetShoushi also true the gesture lock opens first, carrying isset = "no".
        Intent lock = launch();
        assertEquals(ShouShi_Activity.class.getName(), screen(lock));
        assertEquals("no", lock.getStringExtra("isset"));
    }

    @Test
    public void splashPictureIsDownloadedShownAndOpensTheBuyPage() throws Exception {
        launch();
        // the first launch fetches the picture the server names
        ServerSupport.idleUntil(() -> prefs("user_loading").getString("downloadImage1", "").equals("loading1.png,ok"));

        // A second splash now has the picture to show; one second passes so it is placed and the
        // skip button is visible.
        Splash a = Robolectric.buildActivity(Splash.class).setup().get();
        ServerSupport.idleFor(1000);
        ImageView img = a.findViewById(R.id.load_img);
        assertNotNull(img.getDrawable());
        assertEquals(90, img.getDrawable().getIntrinsicWidth());
        assertEquals(View.VISIBLE, a.findViewById(R.id.click_tiaozhuan).getVisibility());
        img.performClick();
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(TongxieBuyActivity.class.getName(), screen(buy));
        // The buy page's address is built from the stub server's host and port.
        assertEquals("http://127.0.0.1:" + s.port + "/upload/loading/buy.html", buy.getStringExtra("clothurl"));
        assertEquals("新品上市", buy.getStringExtra("title"));
        // While the buy page is open the splash's three-second delay must not route anywhere.
        ServerSupport.idleFor(3000);
        assertNull(shadowOf(a).getNextStartedActivity());
        // routing goes on when the buy page returns
        shadowOf(a).receiveResult(buy, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), screen(shadowOf(a).getNextStartedActivity()));

        Splash b = Robolectric.buildActivity(Splash.class).setup().get();
        ServerSupport.idleFor(1000);
        // The skip button routes at once and finishes the splash without waiting out its delays.
        b.findViewById(R.id.click_tiaozhuan).performClick();
        assertEquals(MainActivity.class.getName(), screen(shadowOf(b).getNextStartedActivity()));
        assertTrue(b.isFinishing());
    }

    @Test
    public void guideHasThreePagesAndItsButtonOpensLogin() {
        GuideViewActivity1 a = Robolectric.buildActivity(GuideViewActivity1.class).setup().get();
        LinearLayout dots = a.findViewById(R.id.ll);
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // The current page's dot is drawn disabled. Page one starts disabled, and after moving to
        // page three that dot is disabled and the first one enabled again.
        assertFalse(dots.getChildAt(0).isEnabled());
        pager.setCurrentItem(2);
        ServerSupport.idleFor(1000);
        assertFalse(dots.getChildAt(2).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        a.findViewById(R.id.enter_main).performClick();
        assertEquals(MainActivity.class.getName(), screen(shadowOf(a).getNextStartedActivity()));
        assertTrue(a.isFinishing());

        // opened from About it only closes
        Intent about = new Intent(a, GuideViewActivity1.class).putExtra("about", "about");
        // With the "about" extra the guide's button must only finish the activity and start
        // nothing.
        GuideViewActivity1 b = Robolectric.buildActivity(GuideViewActivity1.class, about).setup().get();
        ((ViewPager) b.findViewById(R.id.viewpager)).setCurrentItem(2);
        ServerSupport.idleFor(1000);
        b.findViewById(R.id.enter_main).performClick();
        assertNull(shadowOf(b).getNextStartedActivity());
        assertTrue(b.isFinishing());
    }

    @Test
    public void guideLeftWithBackOnPageOneOrTwoStopsItsEndlessAnimations() {
        // frames come as the clock moves, as on a phone, so that an animation is seen mid-way
        ShadowChoreographer.setPaused(true);
        // Covers the first two pages: page 0 is the wheel, page 1 the cloud.
        for (int page = 0; page < 2; page++) {
            ActivityController<GuideViewActivity1> c = Robolectric.buildActivity(GuideViewActivity1.class).setup();
            ((ViewPager) c.get().findViewById(R.id.viewpager)).setCurrentItem(page);
            ServerSupport.idleFor(300);
            // page one: a turning wheel; page two: a drifting cloud
            View moving = c.get().findViewById(page == 0 ? R.id.lunzi1 : R.id.guide_cloud1_id);
            c.get().onBackPressed();
            assertTrue(c.get().isFinishing());
            c.pause().stop().destroy();
            // One sum covers both checks: the wheel's rotation and the cloud's drift. After
            // destroy it must not change while another 300 ms of the clock passes.
            float at = moving.getRotation() + moving.getTranslationX();
            ServerSupport.idleFor(300);
            assertEquals(at, moving.getRotation() + moving.getTranslationX(), 0f);
        }
    }

    @Test
    public void lifePagesSwipedBackAndForthHoldOnlyThePicturesOfThePagesInPlace() throws Exception {
        ActivityController<GuideViewActivity2> c = Robolectric.buildActivity(GuideViewActivity2.class).setup();
        SharedPreferences dl = prefs("user_download");
        // Both page pictures must have finished downloading, so that the adapter holds bitmaps to
        // be released.
        ServerSupport.idleUntil(() -> dl.getString("downloadImage1", "").endsWith(",ok") && dl.getString("downloadImage2", "").endsWith(",ok"));
        ViewPager pager = c.get().findViewById(R.id.viewpager);
        // Four round trips between page three and page one let pages be built and taken out
        // repeatedly.
        for (int k = 0; k < 4; k++) {
            pager.setCurrentItem(2);
            ServerSupport.idleFor(100);
            pager.setCurrentItem(0);
            ServerSupport.idleFor(100);
        }
        // pages one and two are in place, page three was taken out
        assertEquals(2, pager.getChildCount());
        assertEquals(2, ((ViewPagerAdapter) pager.getAdapter()).bitmaps.size());
    }
}
