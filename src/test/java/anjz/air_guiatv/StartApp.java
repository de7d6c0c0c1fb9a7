/*
 * Starts the activity that the manifest marks as launcher rather than naming one, and runs it
 * through Robolectric's full lifecycle. It then draws the decor view into a PNG twice, before and
 * after selecting the first tab. Native graphics mode makes the drawing produce real pixels. Each
 * save first lets the main looper run for about three seconds so guide results and layout can
 * settle.
 */
package anjz.air_guiatv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import anj.android.laguiatv.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the app's start (mvn test -Pstart). Robolectric, the app's host here, creates
 * AirApplication, then this starts the launcher activity that the manifest names, lets it load the
 * guide from server_base_url (stubs/GuideServer.java) and saves the screen as target/start.png,
 * then opens the "now" tab as a user would and saves target/start-now.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage yields null when the manifest declares no launcher activity,
        // and the next line then fails.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Passing the launch intent gives the activity the same intent it would get from the home
        // screen.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        save(activity, "target/start.png");

        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(0).select();
        // Taken after tab 0 is selected, so this image shows the "now" tab.
        save(activity, "target/start-now.png");
    }

    private static void save(Activity activity, String file) throws Exception {
        // Always waits the full 30 × 100 ms, with no completion check.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
