/*
 * Clicks each WelcomeScreen button by its label and checks the intent it starts. The demo button
 * opens the ranking with demoModus, two buttons open BrowserScreen and differ only in a boolean
 * extra, one opens ImpressumScreen and the login button opens LoginScreen.
 */
package fenrevex.de.rangliste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

    /**
     * Depth-first search for the first Button whose whole label equals the text; it returns null
     * when none matches, and the test then fails on the click.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void eachButtonOpensItsScreen() {
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        View root = welcome.getWindow().getDecorView();

        button(root, "Demo-Rangliste").performClick();
        Intent demo = shadowOf(welcome).getNextStartedActivity();
        assertEquals(JOOLARanglisteScreen.class.getName(), demo.getComponent().getClassName());
        assertEquals("yes", demo.getStringExtra("demoModus"));

        button(root, "fenreVex.de").performClick();
        // Each boolean extra is read with the opposite default, so a missing extra fails the
        // assertion.
        assertEquals(false, shadowOf(welcome).getNextStartedActivity().getBooleanExtra("showJoola", true));
        button(root, "JOOLA").performClick();
        Intent joola = shadowOf(welcome).getNextStartedActivity();
        assertEquals(BrowserScreen.class.getName(), joola.getComponent().getClassName());
        assertEquals(true, joola.getBooleanExtra("showJoola", false));

        button(root, "Impressum").performClick();
        assertEquals(ImpressumScreen.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        button(root, "Einloggen").performClick();
        assertEquals(LoginScreen.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // isFinishing is checked only after every click, so this shows the welcome screen
        // finished, not which click caused it.
        assertTrue(welcome.isFinishing());
    }
}
