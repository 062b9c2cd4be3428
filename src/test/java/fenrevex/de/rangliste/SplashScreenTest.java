/*
 * Checks SplashScreen's routing: with no stored person id it opens WelcomeScreen, and once a
 * person id is stored it opens SearchScreen.
 */
package fenrevex.de.rangliste;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    /**
     * The next screen is started after the splash has been set up, so the helper polls in real
     * time every 100 ms for up to 50 tries. It reads the start from the application shadow and
     * returns null on timeout, which then fails the caller.
     */
    private Intent splashOpens() throws InterruptedException {
        Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            next = app.getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void opensWelcomeWithoutLoginAndSearchAfterLogin() throws Exception {
        assertEquals(WelcomeScreen.class.getName(), splashOpens().getComponent().getClassName());

        new Settingsstorage(RuntimeEnvironment.getApplication()).setPersonId("4711");
        assertEquals(SearchScreen.class.getName(), splashOpens().getComponent().getClassName());
    }
}
