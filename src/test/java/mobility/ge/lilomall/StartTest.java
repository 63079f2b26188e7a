/*
 * Runs FirstActivity under Robolectric against the server that TestSupport.useApi points the app
 * at. One test checks that the splash image is visible with a drawable and that nothing starts
 * before three seconds of looper time, then LoginActivity. The other closes the splash early and
 * expects no start.
 */
package mobility.ge.lilomall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mobility.ge.lilomall.activity.FirstActivity;
import mobility.ge.lilomall.activity.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsItsImageThenOpensLogin() throws Exception {
        TestSupport.useApi();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ImageView splash = (ImageView) first.findViewById(R.id.first_image);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertNotNull(splash.getDrawable());
        assertEquals(null, shadowOf(first).getNextStartedActivity());

        // Moving the main looper's clock three seconds lets work the splash scheduled run; follow
        // then throws unless LoginActivity was the next started intent.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        TestSupport.follow(first, LoginActivity.class);
    }

    @Test
    public void aSplashClosedBeforeItsTimeOpensNothing() throws Exception {
        TestSupport.useApi();
        ActivityController<FirstActivity> splash = Robolectric.buildActivity(FirstActivity.class).setup();
        // The full pause, stop and destroy happens before any clock movement, which is what makes
        // the later null check meaningful.
        splash.pause().stop().destroy();

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
    }
}
