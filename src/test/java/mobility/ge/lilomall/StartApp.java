/*
 * Runs the app once under Robolectric against a local MallApiServer. The main looper is paused, so
 * time only moves when the test idles it. The base URL is set before any activity is built, then
 * the launcher activity runs, the splash's timer is run forward until it starts another activity,
 * and that activity is built from the intent it sent. show prints each screen's visible texts and
 * writes a PNG of its window. printTexts walks the view tree for the printed texts.
 */
package mobility.ge.lilomall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import mallapi.MallApiServer;
import mobility.ge.lilomall.activity.FirstActivity;

/**
 * The start command (mvn -B test -Dtest=StartApp): the host's part only. It starts the local stand-in for the
 * mall's web API, points the app at it, launches the launcher activity, lets the splash hand over, prints what
 * each screen shows and saves a picture of it under target/screens/. The app's own classes do everything else.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MallApiServer server = MallApiServer.start();
        try {
            MyGlobals.BASE_URL = server.baseUrl();
            System.out.println("Mall API stand-in at " + server.baseUrl());

            Activity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
            show("01-first", first);

            // The looper is paused, so the splash's delay only passes when the test idles it.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);   // the splash's timer
            Intent next = shadowOf(first).getNextStartedActivity();
            // If nothing has started after the 3 s, polls up to 20 more times in 100 ms steps,
            // about 2 s more.
            for (int i = 0; next == null && i < 20; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                next = shadowOf(first).getNextStartedActivity();
            }
            if (next == null) throw new AssertionError("the splash started no activity");

            // Builds the class named in the intent, with the intent itself, so the next screen
            // gets any extras the splash put in it.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity second = Robolectric.buildActivity(type, next).setup().get();
            // Runs 50 rounds of looper idling plus a real 100 ms sleep, about 5 s. The sleep lets
            // the server's replies arrive in real time, and the idle then runs what was posted to
            // the main thread.
            for (int i = 0; i < 50; i++) {                      // let the server's answers arrive
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            show("02-login-menu", second);
        } finally {
            // The server is stopped even when the splash starts nothing or a screen fails.
            server.stop();
        }
    }

    /** Prints the visible texts of the activity's window and saves the window as target/screens/NAME.png. */
    private static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("=== " + name + ": " + activity.getClass().getSimpleName() + " ===");
        printTexts(decor);
        // An unlaid-out window is measured at the display size; with the xhdpi 360 × 640 dp
        // qualifier that is 720 × 1280 pixels.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {   // on screen, not clipped away
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
