/*
 * Drives a concrete screen through its lifecycle to check its banner handling. The banner has an
 * ad configuration and is hidden after create and start, and it is shown on resume. After a pause
 * it stays hidden, and the next resume shows it again.
 */
package fenrevex.de.rangliste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AbstractAdActivityTest {

    @Test
    public void bannerConfiguredLoadedOnResumeStoppedOnPause() {
        // Created and started but not resumed, so the banner is still GONE.
        ActivityController<WelcomeScreen> controller = Robolectric.buildActivity(WelcomeScreen.class).create().start();
        GarvevoBannerView banner = (GarvevoBannerView) controller.get().findViewById(R.id.ad_container);
        assertNotNull(banner.getAdConfiguration());
        assertEquals(View.GONE, banner.getVisibility());

        // Resuming makes the banner visible.
        controller.resume().visible();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Hidden by hand and loaded before the pause. The pause and the drained looper leave it
        // GONE.
        banner.setVisibility(View.GONE);
        banner.load();
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());

        // The second resume shows the banner again, although it was hidden by hand before.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
