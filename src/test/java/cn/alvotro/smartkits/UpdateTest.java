/*
 * Swaps the stub server's handler for the version-file address with one returning an HTML page. It
 * then checks that opening the main tabs neither records update info nor shows a dialog, and
 * restores the real handler afterwards.
 */
package cn.alvotro.smartkits;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;

import cn.alvotro.smartkits.util.UpdateUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The update check at the main tabs' start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void aReplyThatIsNoVersionFileOffersNothing() throws Exception {
        StubServer s = ServerSupport.server();
        // the version file's address answers with a page of another kind (a network's login page, say)
        Map<String, StubServer.Plain> routes = ReflectionHelpers.getField(s, "plains");
        AtomicBoolean asked = new AtomicBoolean();
        // put returns the previous handler, kept so that later tests in the same JVM get the real
        // version file again.
        StubServer.Plain versionFile = routes.put("/update/", (ex, rest) -> {
            asked.set(true);
            StubServer.send(ex, 200, "text/html; charset=utf-8", "<html><body>请先登录网络</body></html>".getBytes(StandardCharsets.UTF_8));
        });
        try {
            // updateInfo is static; clearing it keeps a value from an earlier test from passing or
            // failing this one.
            UpdateUtil.updateInfo = null;
            Intent next = LoginTest.login("13800000001", "123456");
            ViewMainActivity a = Robolectric.buildActivity(ViewMainActivity.class, next).setup().get();
            long t = System.currentTimeMillis();
            // Waits until the replaced handler was hit and a further second has passed, so the app
            // has handled the reply before the checks.
            ServerSupport.idleUntil(() -> asked.get() && System.currentTimeMillis() > t + 1000);
            assertNull(UpdateUtil.updateInfo);
            for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
            assertFalse(a.isFinishing());
        } finally {
            routes.put("/update/", versionFile);
        }
    }
}
