package cn.alvotro.smartkits;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.sdksandbox.flags.FeatureFlags;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** What the tests share: the server stand-in from its seed, a phone with an IMEI, and waiting on the app's replies. */
public final class ServerSupport {

    public static final String IMEI = "860000000009999";

    private ServerSupport() {
    }

    /**
     * Starts the server stand-in (once) from its seed data and gives the phone its IMEI. The host has no SDK
     * sandbox: its flag, which LocalActivityManager's launch (the main tabs, the device details) reads, is off.
     */
    public static StubServer server() throws Exception {
        StubServer s = StubServer.start();
        s.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
                Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(), new Class<?>[] {FeatureFlags.class}, (p, m, args) -> false));
        return s;
    }

    /** Stops the server stand-in: the phone's requests fail as with no network, until the next server(). */
    public static void offline() {
        ((HttpServer) System.getProperties().remove(StubServer.class.getName())).stop(0);
    }

    /** The "user" preferences as a login of uid leaves them, with a session key that the server handed out. */
    public static void login(StubServer s, int uid) {
        s.sessionKeys.add("session-key-" + uid);
        RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putInt("uid", uid).putString("token", "session-key-" + uid).commit();
    }

    /** The server stand-in from its seed, and the phone logged in as uid. */
    public static StubServer loggedIn(int uid) throws Exception {
        StubServer s = server();
        login(s, uid);
        return s;
    }

    /** Runs the main looper until the condition holds (replies come from the network threads), 15 s at most. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's own delays pass. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
