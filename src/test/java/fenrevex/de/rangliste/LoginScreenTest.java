/*
 * Checks LoginScreen against the stub server. A premium login stores the credentials and opens
 * SearchScreen, while a basic login opens the demo ranking without storing a person id. An empty
 * field, a wrong password and an unreachable server are each reported while the screen stays put.
 */
package fenrevex.de.rangliste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import net.iharder.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends RankingServiceTestBase {

    /**
     * Fills both fields and clicks the login button; the request runs in the background, so
     * callers must wait for its outcome.
     */
    private LoginScreen login(String name, String pass) {
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.benutzername)).setText(name);
        ((EditText) screen.findViewById(R.id.passwort)).setText(pass);
        screen.findViewById(R.id.einloggen).performClick();
        return screen;
    }

    /**
     * Waits for a dialog, then clears ShadowAlertDialog so a later call in the same test waits for
     * a new dialog instead of returning this one at once. It also asserts that the failure started
     * no screen.
     */
    private String dialogAfter(LoginScreen screen) throws InterruptedException {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        assertNull(shadowOf(screen).getNextStartedActivity());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void premiumAccountIsStoredAndOpensSearch() throws Exception {
        LoginScreen screen = login("premium", "topspin1");
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(SearchScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        Settingsstorage prefs = new Settingsstorage(app);
        assertEquals("1013", prefs.getPersonId());
        // Name and password are stored as URL-encoded Base64 of their bytes, the same form
        // storeLogin writes.
        assertEquals(URLEncoder.encode(Base64.encodeBytes("premium".getBytes())), prefs.getName());
        assertEquals(URLEncoder.encode(Base64.encodeBytes("topspin1".getBytes())), prefs.getPass());
    }

    @Test
    public void basicAccountOpensDemoRanking() throws Exception {
        LoginScreen screen = login("basis", "konter1");
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent demo = shadowOf(screen).getNextStartedActivity();
        assertEquals(JOOLARanglisteScreen.class.getName(), demo.getComponent().getClassName());
        assertEquals("yes", demo.getStringExtra("demoModus"));
        assertEquals("yes", demo.getStringExtra("login"));
        // The person id stays at "0", the value the logout path in the ranking test also leaves
        // behind.
        assertEquals("0", new Settingsstorage(app).getPersonId());
    }

    @Test
    public void emptyFieldWrongPasswordAndServerDownAreReported() throws Exception {
        // An empty password is caught before any network call: only a toast appears and the stub
        // records no request.
        login("premium", "");
        assertEquals("Bitte Benutzername und Passwort eingeben.", ShadowToast.getTextOfLatestToast());
        assertTrue(stub.requests().isEmpty());

        assertEquals("Benutzername oder Passwort ist falsch.", dialogAfter(login("premium", "falsch")));

        // After the stub stops, even correct credentials end in the error dialog and no person id
        // is stored.
        stub.stop();
        assertTrue(dialogAfter(login("premium", "topspin1")).startsWith("Es ist ein Fehler aufgetreten"));
        assertEquals("0", new Settingsstorage(app).getPersonId());
    }
}
