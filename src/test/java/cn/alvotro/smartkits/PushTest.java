/*
 * Drives NotificationService end to end under Robolectric: a local XMPP server, the stub HTTP
 * server and the phone's IMEI are prepared before each test. start() builds the service and waits
 * until it has logged in. Pushes then go in by two routes: over XMPP from a second account, or
 * straight into sendNotification. The tests read what came out from the shadow
 * NotificationManager, from the intents the notifications carry, and from the stub server's
 * account row. tearDown undoes whatever a test left running, in the order service first, then
 * sender.
 */
package cn.alvotro.smartkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import cn.alvotro.smartkits.util.NotificationService;


import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The push service: XMPP messages to notifications, their taps, and the phone's position upload. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The stub HTTP server from ServerSupport.server(); only the position test reads it, through
     * its account row for uid 1.
     */
    private StubServer s;
    private Application app;
    /**
     * Set by start() and cleared by a test that destroys the service itself, so tearDown does not
     * destroy it a second time.
     */
    private ServiceController<NotificationService> service;
    /**
     * Only the first test opens this connection; tearDown disconnects it when it is non-null.
     */
    private XMPPConnection sender;

    @Before
    public void setUp() throws Exception {
        s = ServerSupport.server();
        // Launches prosody only when nothing listens on its port yet, so later set-ups reuse the
        // running server.
        XmppSupport.prosody();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (sender != null) sender.disconnect();
    }

    /** Started as Splash starts it; returns once it is logged in to the XMPP server. */
    private NotificationService start() throws Exception {
        // The service is created and then given a start command with flags 0 and start id 1, the
        // same calls Android makes when a service is started.
        service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        NotificationService ns = service.get();
        // The service has no public login state, so its private conn field is read by reflection
        // on every poll until Smack reports it authenticated.
        waitFor(() -> {
            XMPPConnection conn = ReflectionHelpers.getField(ns, "conn");
            return conn != null && conn.isAuthenticated();
        });
        return ns;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Unlike ServerSupport.idleUntil, this loop never runs the main looper; it only sleeps,
        // because the awaited work happens on Smack's own threads.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(50);
        }
    }

    /** The texts of the notifications shown. */
    private List<String> shown() {
        List<String> texts = new ArrayList<>();
        try {
            // Notifications can be posted from Smack's thread while this loop iterates; the
            // resulting RuntimeException is swallowed and a partial list is returned, which the
            // next waitFor poll replaces.
            for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
            }
        } catch (RuntimeException busy) {
            // posted from Smack's thread meanwhile: asked again
        }
        return texts;
    }

    private Notification shown(String text) {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        }
        throw new AssertionError("no notification " + text);
    }

    /** Now, in the seconds that message bodies carry. */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void messagesUnderADayOldBecomeNotificationsAlsoThoseKeptWhileOffline() throws Exception {
        // A 15-digit IMEI that differs from run to run: the millisecond clock modulo 10^11 is
        // added to a fixed base. The XMPP address smartkits<IMEI> is therefore new on each run.
        String imei = String.valueOf(860000000000000L + System.currentTimeMillis() % 100000000000L);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        NotificationService ns = start();
        Notification foreground = shadowOf(ns).getLastForegroundNotification();
        assertEquals("请勿强制清理", String.valueOf(foreground.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(Splash.class.getName(), shadowOf(foreground.contentIntent).getSavedIntent().getComponent().getClassName());

        sender = XmppSupport.sender();
        // Dated two days back (now minus 172800 s), past the one-day cut-off, so it must not be
        // shown although it arrives before the fresh message.
        XmppSupport.send(sender, imei, now() - 2 * 24 * 3600, "两天前的消息", "1", "");
        XmppSupport.send(sender, imei, now(), "宝宝离开了学校", "1", "");
        waitFor(() -> shown().contains("宝宝离开了学校"));
        // The stale message was sent first, so once the fresh one is shown the stale one has had
        // its chance to appear.
        assertFalse(shown().contains("两天前的消息"));

        // offline: the server keeps it; the next start logs in (registered once) and takes it
        service.destroy();
        service = null;
        // Sent while no service is connected; the XMPP server has to hold it until start() logs in
        // again.
        XmppSupport.send(sender, imei, now(), "宝宝到家了", "2", "");
        // Gives the server time to take the message before the new login.
        Thread.sleep(300);
        start();
        waitFor(() -> shown().contains("宝宝到家了"));
        // The registration flag is left in the "info" preferences.
        assertTrue(app.getSharedPreferences("info", Context.MODE_PRIVATE).getBoolean("hasRegisted", false));
    }

    @Test
    public void tapOpensTheMessageCenterTabAndType4ReturnsToLogin() throws Exception {
        LoginTest.login("13800000001", "123456");
        NotificationService ns = start();
        // Fed to sendNotification directly, bypassing XMPP; the body has the same JSON shape that
        // XmppSupport.send produces.
        ns.sendNotification("{\"time\":\"" + now() + "\",\"content\":\"电量低\",\"type\":\"2\",\"link\":\"\"}");
        Intent tap = shadowOf(shown("电量低").contentIntent).getSavedIntent();
        assertEquals(ViewMainActivity.class.getName(), tap.getComponent().getClassName());
        // Opening the main tabs with the tap's intent is what forwards to the message center,
        // carrying the push's type.
        ViewMainActivity main = Robolectric.buildActivity(ViewMainActivity.class, tap).setup().get();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("type"));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Type 4 acts on whatever screen is open rather than only posting a notification: the
        // About screen must close and hand over to the login screen.
        ns.sendNotification("{\"time\":\"" + now() + "\",\"content\":\"账号已在别处登录\",\"type\":\"4\",\"link\":\"\"}");
        // Advances the looper clock 100 ms so that work the push posted to the main thread runs.
        ServerSupport.idleFor(100);
        assertTrue(about.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    @Test
    public void eachFixIsUploadedWhileReportMyPositionIsOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        JSONObject account = s.find("accounts", "uid", 1);
        // Seeded as the GPS last-known location before the service starts, so the first scan reads
        // these coordinates.
        fix(31.6105, 120.7968);
        start();
        ServerSupport.idleFor(100);
        assertEquals(31.6105, NotificationService.x, 1e-9);
        // The fix reached the static NotificationService.x, yet nothing was uploaded, because no
        // uid is logged in yet.
        assertFalse(account.has("pos_x")); // nobody logged in yet

        LoginTest.login("13800000001", "123456");
        fix(31.6152, 120.7901);
        // Advances the looper clock by 300000 ms, five minutes, to reach the next periodic scan.
        ServerSupport.idleFor(300000); // the next scan
        ServerSupport.idleUntil(() -> "31.6152".equals(account.optString("pos_x")));
        assertEquals("120.7901", account.optString("pos_y"));

        // Turning isshowfather off stops uploads. The scan still reads the fix, as x shows, but
        // pos_x keeps the previous upload's value.
        LoginTest.user().edit().putBoolean("isshowfather", false).commit();
        fix(31.6208, 120.8012);
        ServerSupport.idleFor(300000);
        // The real-time sleep and the short idle give any upload from the network thread time to
        // land and its reply time to run. An upload that should not happen would therefore be
        // caught by the assertion below.
        Thread.sleep(1000);
        ServerSupport.idleFor(100);
        assertEquals(31.6208, NotificationService.x, 1e-9);
        assertEquals("31.6152", account.optString("pos_x"));
    }
}
