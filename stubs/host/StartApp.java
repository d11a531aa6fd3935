/*
 * The host's part of a start (Robolectric stands in for the phone and its launcher; this is not app code):
 * it starts the server stand-in and prosody, gives the phone an IMEI, launches the manifest's launcher activity
 * as the launcher does, idles the app through its own delays and replies, opens each activity and service that
 * the app starts,
 * and prints each screen it reaches (activity, visible texts) with a PNG of it under target/screens/.
 * It taps nothing. Two launches: a first one (a new phone) and a second one (guide seen, no account).
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false   (see README)
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.alvotro.smartkits.ServerSupport;
import cn.alvotro.smartkits.XmppSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int shots;

    @Test
    public void start() throws Exception {
        ServerSupport.server();
        XmppSupport.prosody();
        System.out.println("== first launch (a new phone)");
        launch();
        System.out.println("== second launch (guide seen, no account)");
        launch();
    }

    /** Launches the launcher activity and follows the activities that the app starts for 12 s of app time. */
    private void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(main.getPackage(), found.get(0).activityInfo.name);
        Activity shown = open(main);
        for (int step = 0; step < 120; step++) {
            ServerSupport.idleFor(100);
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shown = open(next);
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                System.out.println("-- service started: " + type.getName());
            }
        }
        System.out.println("   last screen: " + shown.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 20; i++) { // its first replies
            ServerSupport.idleFor(50);
            Thread.sleep(25);
        }
        print(a);
        return a;
    }

    private void print(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shots, a.getClass().getSimpleName()));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream out = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("-- screen: " + a.getClass().getName() + "  " + texts + "  (" + png + ")");
    }

    private static void collect(View v, List<String> texts) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
