/*
 * Logs in through LoginTest.login to reach ViewMainActivity, then checks that its radio buttons
 * swap the pages held by its LocalActivityManager. It also checks that back must be pressed twice
 * within a short window to exit, and that the update check offers an update only for a newer
 * served version. setUp fetches the StubServer; one test edits its db to raise the served version,
 * and another clears the static UpdateUtil.updateInfo. updateDialog finds the offer among the
 * shown dialogs by title, and the install test runs UpdateService by hand until an ACTION_VIEW
 * install intent appears.
 */
package cn.alvotro.smartkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.alvotro.smartkits.util.FileUtil;


import cn.alvotro.smartkits.util.UpdateService;
import cn.alvotro.smartkits.util.UpdateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The four main tabs and the update check. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private StubServer s;

    @Before
    public void setUp() throws Exception {
        s = ServerSupport.server();
    }

    private ViewMainActivity mainTabs() throws Exception {
        // If login only toasted, next is null and building the activity below fails.
        Intent next = LoginTest.login("13800000001", "123456");
        return Robolectric.buildActivity(ViewMainActivity.class, next).setup().get();
    }

    /** The tab's activity, after its decor view is the one shown in the container. */
    private static Class<?> show(ViewMainActivity a, int radio, String page) {
        // Clicks the radio button, then idles so the page switch completes before the container is
        // inspected.
        a.findViewById(radio).performClick();
        ServerSupport.idleFor(100);
        View decor = a.getLocalActivityManager().getActivity(page).getWindow().getDecorView();
        LinearLayout container = a.findViewById(R.id.container);
        // Each child is visible exactly when it is the requested page's decor view, so only that
        // page shows.
        for (int i = 0; i < container.getChildCount(); i++) {
            assertEquals(container.getChildAt(i) == decor, container.getChildAt(i).getVisibility() == View.VISIBLE);
        }
        return a.getLocalActivityManager().getActivity(page).getClass();
    }

    /** The update offer, if one was shown. */
    private static AlertDialog updateDialog() {
        // Matches on the exact title text; if the title changes, this returns null and the update
        // tests wait forever or fail.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && "发现新版本,确定更新吗？".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void radioButtonsSwapTheTabsAndBackTwiceExits() throws Exception {
        ViewMainActivity a = mainTabs();
        // PAGE_0, the safe tab, is the page shown right after setup.
        Activity safe = a.getLocalActivityManager().getActivity("PAGE_0");
        assertEquals(Main_SafeActivity.class, safe.getClass());
        // the safe tab's right title button opens the settings
        assertEquals("设置", LoginTest.text(safe.findViewById(R.id.right_text)));
        safe.findViewById(R.id.rel_base_right).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(safe).getNextStartedActivity().getComponent().getClassName());
        assertEquals(GuideViewActivity2.class, show(a, R.id.main_radio_life, "PAGE_1"));
        assertEquals(Main_JiangKang_Activity.class, show(a, R.id.main_radio_huodong, "PAGE_2"));
        assertEquals(Main_beixue_New3.class, show(a, R.id.main_radio_beixue, "PAGE_3"));
        assertEquals(Main_SafeActivity.class, show(a, R.id.main_radio_safe, "PAGE_0"));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press only toasts and arms the exit.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After more than 2.1 s the armed press has expired, so the next press counts as a first
        // one again and only the third press exits.
        Thread.sleep(2100);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void newerVersionOffersTheUpdateAndInstallsIt() throws Exception {
        // By default the server reports 121 and nothing is offered, as sameVersionOffersNothing
        // shows; 122 is newer.
        s.db.getJSONObject("update").put("version", "122");
        ViewMainActivity a = mainTabs();
        ServerSupport.idleUntil(() -> updateDialog() != null);
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerSupport.idleFor(100);
        // Confirming the offer starts UpdateService with the download URL in the "url" extra.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + s.port + "/update/smartkits.apk", start.getStringExtra("url"));

        // started without idling the main looper, so that the finished download is handled only below
        Robolectric.buildService(UpdateService.class, start).create().get().onStartCommand(start, 0, 1);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 is shown while the download runs.
        assertNotNull(shadowOf(nm).getNotification(0));
        Intent[] install = new Intent[1];
        ServerSupport.idleUntil(() -> {
            // Drains every started activity, keeping the ACTION_VIEW one; a one-element array
            // holds it because the lambda can only capture an effectively final variable.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The saved update file has the same length as the served apk.
        assertEquals(s.file("update/smartkits.apk").length(), FileUtil.updateFile.length());
        // The download notification is removed once the install is started.
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        // updateInfo is static and survives across tests, so it is cleared for the wait below to
        // see a fresh fetch.
        UpdateUtil.updateInfo = null;
        mainTabs();
        ServerSupport.idleUntil(() -> UpdateUtil.updateInfo != null);
        assertEquals("121", UpdateUtil.updateInfo.getVersion());
        // With the served version unchanged, no offer dialog appears.
        assertNull(updateDialog());
    }
}
