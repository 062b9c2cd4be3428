/*
 * Checks the contact screen. The email handler starts a chooser that wraps a send intent to one
 * fixed address. Clicking the view that shows the phone string starts a dial intent for the
 * number. The back handler finishes the screen.
 */
package fenrevex.de.rangliste;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImpressumScreenTest {

    @Test
    public void mailDialerAndBack() {
        ImpressumScreen impressum = Robolectric.buildActivity(ImpressumScreen.class).setup().get();
        // The decor view is the root, so the search covers every view in the window.
        View root = impressum.getWindow().getDecorView();

        impressum.openEmail(null);
        // Takes the started intents in the order they were started.
        Intent chooser = shadowOf(impressum).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"info@ranking-app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        String tel = impressum.getString(R.string.tel);
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // Collects the views whose text matches the phone string, and the first match is clicked.
        root.findViewsWithText(found, tel, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Intent dial = shadowOf(impressum).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI is "tel:" followed by the phone string without its "Telefon: " prefix.
        assertEquals("tel:" + tel.replace("Telefon: ", ""), dial.getData().toString());

        impressum.back_click(null);
        assertTrue(impressum.isFinishing());
    }
}
