/*
 * Checks the club search screen, using the base class's storeLogin and waitUntil helpers. Typing
 * text starts a request whose results are listed as rows of the form name:number:federation.
 * Picking a row finishes the screen with RESULT_OK and the three parts as extras. When nothing
 * matches, a single placeholder row is shown, and picking it does nothing.
 */
package fenrevex.de.rangliste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClubSearchScreenTest extends RankingServiceTestBase {

    private ListView typed(ClubSearchScreen screen, String text, String firstRow) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.searchTextfield)).setText(text);
        ListView list = screen.findViewById(R.id.resultListView);
        // Waits until no request is running and the first row starts with the expected text, so
        // rows left over from an earlier state don't count.
        waitUntil(() -> !screen.httpRequestIsRun && list.getAdapter().getCount() > 0
                && list.getAdapter().getItem(0).toString().startsWith(firstRow));
        return list;
    }

    private static void click(ListView list, int position) {
        // Builds the row's view and clicks it, with the position used as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void typedTextListsClubsAndPickReturnsIt() throws Exception {
        // The login is stored before the activity is built.
        storeLogin("premium", "topspin1", "1013");
        ClubSearchScreen screen = Robolectric.buildActivity(ClubSearchScreen.class).setup().get();
        ListView list = typed(screen, "hannover", "TSV Hannover-Land");

        assertEquals(2, list.getAdapter().getCount());
        // The row splits on ':' into the name, the club number and the federation nickname that
        // are returned as extras below.
        assertEquals("TTC Hannover Sued:2002:TTVN", list.getAdapter().getItem(1));
        click(list, 1);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("TTC Hannover Sued", result.getStringExtra("verein"));
        assertEquals("2002", result.getStringExtra("clubNr"));
        assertEquals("TTVN", result.getStringExtra("fedNickname"));
    }

    @Test
    public void placeholderRowIsNotSelectable() throws Exception {
        storeLogin("premium", "topspin1", "1013");
        ClubSearchScreen screen = Robolectric.buildActivity(ClubSearchScreen.class).setup().get();
        // No club matches, so the only row is the placeholder text.
        ListView list = typed(screen, "Zwickau", "Keine zutreffenden Vereine gefunden");

        assertEquals(1, list.getAdapter().getCount());
        click(list, 0);
        assertFalse(screen.isFinishing());
        // The click sets no result, so the activity's default RESULT_CANCELED stays.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
