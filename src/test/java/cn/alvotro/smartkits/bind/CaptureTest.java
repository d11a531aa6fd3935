/*
 * Drives the QR scanner end to end under Robolectric. scan starts CaptureActivity with an optional
 * "first" extra and fires surfaceCreated on the preview's fake holder so the activity starts its
 * camera. It then feeds two NV21 frames through the preview callback: an all-black one, then one
 * built by frame with the code drawn in. Each test reads which activity the scanner started and
 * with what extras, or which toast it showed. Who is logged in through loggedIn changes the
 * outcome for the same code, so the login comes before each scan.
 */
package cn.alvotro.smartkits.bind;

import static cn.alvotro.smartkits.ServerSupport.idleUntil;
import static cn.alvotro.smartkits.ServerSupport.loggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.alvotro.smartkits.BindSheBeiActivity;
import cn.alvotro.smartkits.BindShebeiActivity2;
import cn.alvotro.smartkits.CaptureActivity;
import cn.alvotro.smartkits.R;

/** The QR scanner: camera frames with a device's code open the bind or the join screen; an unknown code is refused. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

	/** Opens the scanner as the login/list screens do, lets the surface appear, and shows the camera a frame with this QR code. */
	private static CaptureActivity scan(String code, String first) throws Exception {
		// Clears toasts from any earlier scan so the final wait and the tests' toast checks see
		// only this scan's toast; unknownCodeAndOwnDeviceAreRefused scans twice in one test.
		ShadowToast.reset();
		Intent start = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
		if (first != null) start.putExtra("first", first);
		CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class, start).setup().get();
		// The fake holder does not report surface creation by itself; calling each registered
		// callback's surfaceCreated is what makes the activity open the camera and start
		// previewing.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
		// Loops over a copy of the callback list, so a callback that registers or removes
		// callbacks inside surfaceCreated cannot disturb the iteration.
		for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
		// Reads the activity's private camera field; the next assertion fails if the surface
		// callback did not start the preview.
		Camera camera = ReflectionHelpers.getField(a, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 needs w*h luminance bytes plus w*h/2 chroma bytes; for a 640x480 preview that is
		// 307200 + 153600 = 460800. The frame without a code comes first, so the scanner must
		// still decode the frame that follows it.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // a dark frame: nothing
		shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
		// Waits for either an activity start or a toast. peek leaves the started intent queued, so
		// the test can still take it with getNextStartedActivity.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	/** An NV21 preview frame: the QR code in the luminance plane, neutral chroma. */
	private static byte[] frame(String text, int w, int h) throws Exception {
		// Asks for a square code as large as the shorter side so it fits the frame; a 640x480
		// preview gets a 480x480 matrix.
		int side = Math.min(w, h);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] nv21 = new byte[w * h * 3 / 2];
		// 128 is the neutral value for the interleaved V and U bytes, so the chroma plane carries
		// no colour; the loop below then overwrites every luminance byte.
		Arrays.fill(nv21, (byte) 128);
		// Centres the matrix: with w=640, h=480 and a 480-wide matrix, left=80 and top=0.
		int left = (w - m.getWidth()) / 2, top = (h - m.getHeight()) / 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int mx = x - left, my = y - top;
				// Pixels outside the matrix count as light, which gives the code a white border on
				// every side.
				boolean dark = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
				// Only the first w*h bytes, the luminance plane, are written: 0 for a set module,
				// 255 otherwise.
				nv21[y * w + x] = (byte) (dark ? 0 : 255);
			}
		}
		return nv21;
	}

	@Test
	public void deviceWithoutGuardianOpensBind() throws Exception {
		// The outcome depends on the logged-in user; uid 3 is not yet a guardian of this device.
		loggedIn(3);
		CaptureActivity a = scan("SK0003", "first");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BindSheBeiActivity.class.getName(), next.getComponent().getClassName());
		// The "first" extra is passed through unchanged; period and shebeiId come from the
		// server's record for this code.
		assertEquals("first", next.getStringExtra("first"));
		assertEquals("2027-12-31", next.getStringExtra("period"));
		assertEquals("3", next.getStringExtra("shebeiId"));
		// The scanner finishes itself once it has handed over to the bind screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void deviceWithGuardiansOpensJoin() throws Exception {
		loggedIn(3);
		CaptureActivity a = scan("SK0001", null);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(BindShebeiActivity2.class.getName(), next.getComponent().getClassName());
		// Without "first" on the scanner's intent, the join screen gets none either. The device's
		// nickname, face (empty here), sex and id are passed on for the join screen to show.
		assertNull(next.getStringExtra("first"));
		assertEquals("小明", next.getStringExtra("nickname"));
		assertEquals("", next.getStringExtra("face"));
		assertEquals("1", next.getStringExtra("sex"));
		assertEquals("1", next.getStringExtra("shebeiId"));
	}

	@Test
	public void unknownCodeAndOwnDeviceAreRefused() throws Exception {
		loggedIn(3);
		// A text that is no device code gets a toast. Nothing is started, and the scanner stays
		// open for another try.
		CaptureActivity a = scan("HELLO-123", null);
		assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());

		// uid 1 already guards the device behind SK0001, so the code that opens the join screen
		// for uid 3 is refused for uid 1.
		loggedIn(1);
		a = scan("SK0001", null);
		assertEquals("您已绑定该设备", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
