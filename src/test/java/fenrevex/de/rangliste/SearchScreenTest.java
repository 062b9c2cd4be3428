/*
 * Exercises SearchScreen with a stored premium login against the stub server. It covers the region
 * spinners loading level by level, the extras each filter puts into the ranking intent, and the
 * refusal of reversed ranges. It also checks that filters are saved and restored when
 * startPreference is ticked, and that a club picked in ClubSearchScreen replaces the region until
 * cleared. open() waits until getDataIsRun drops, so the federation list has arrived before any
 * spinner is touched.
 */
package fenrevex.de.rangliste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest extends RankingServiceTestBase {

    /**
     * Stores the login on each call, so a second call in one test builds a fresh activity reading
     * the same preferences.
     */
    private SearchScreen open() throws InterruptedException {
        storeLogin("premium", "topspin1", "1013");
        SearchScreen screen = Robolectric.buildActivity(SearchScreen.class).setup().get();
        waitUntil(() -> !screen.getDataIsRun);
        return screen;
    }

    /**
     * Selects the matching item, the last one if several match. When none matches the selection is
     * unchanged and the assertion below fails.
     */
    private static void select(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (value.equals(spinner.getAdapter().getItem(i).toString())) spinner.setSelection(i);
        assertEquals(value, spinner.getAdapter().getItem(spinner.getSelectedItemPosition()).toString());
    }

    /** Picks a region level and waits until the next level holds the server's list. */
    private static void pick(SearchScreen screen, Spinner level, String pattern, Spinner next) throws InterruptedException {
        select(level, pattern);
        // Selecting a level triggers a server request for the next level. The test waits until the
        // next spinner is enabled, holds a RegionPatternSpinnerAdapter and no load is running; the
        // stub answers each level with three entries.
        waitUntil(() -> next.isEnabled() && next.getAdapter() instanceof RegionPatternSpinnerAdapter && !screen.getDataIsRun);
        assertEquals(3, next.getAdapter().getCount());
    }

    private static Intent search(SearchScreen screen) {
        // Returns null when SearchScreen refuses to start the ranking, which the refusal test
        // relies on.
        screen.findViewById(R.id.anzeigen).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        return started;
    }

    private static void setText(SearchScreen screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void regionCascadeLoadsAndFiltersGoToRanking() throws Exception {
        SearchScreen screen = open();
        assertEquals(3, screen.federationSpinner.getAdapter().getCount());
        pick(screen, screen.federationSpinner, "DE.WTTV", screen.regionSpinner);
        pick(screen, screen.regionSpinner, "DE.WTTV.1", screen.districtSpinner);
        pick(screen, screen.districtSpinner, "DE.WTTV.1.1", screen.circleSpinner);
        select(screen.circleSpinner, "DE.WTTV.1.1.1");
        select(screen.genderSpinner, "Damen");
        select(screen.ageFromSpinner, "1990");
        select(screen.ageToSpinner, "2000");
        select(screen.spinnerMaxRows, "50");
        setText(screen, R.id.ttrFromField, "1500");
        // The toggle is what turns currentRanking to "no" in the extras below.
        screen.findViewById(R.id.toggle).performClick();

        Intent ranking = search(screen);
        assertEquals(JOOLARanglisteScreen.class.getName(), ranking.getComponent().getClassName());
        assertEquals("DE.WTTV.1.1.1", ranking.getStringExtra("regionPattern"));
        // Spinner labels are translated: "Damen" goes out as "female".
        assertEquals("female", ranking.getStringExtra("sex"));
        assertEquals("1990", ranking.getStringExtra("birthyearFrom"));
        assertEquals("2000", ranking.getStringExtra("birthyearTo"));
        assertEquals("1500", ranking.getStringExtra("ttrFrom"));
        assertEquals("", ranking.getStringExtra("ttrUntil"));
        assertEquals("50", ranking.getStringExtra("maxRows"));
        assertEquals("no", ranking.getStringExtra("currentRanking"));
        assertEquals("yes", ranking.getStringExtra("germansRanking"));
        // Without a club no clubNr extra is sent, and the region pattern is the finest level
        // chosen.
        assertNull(ranking.getStringExtra("clubNr"));
        // The last stub request is the one for the circle level, sent with the district pattern.
        assertTrue(stub.requests().get(stub.requests().size() - 1).endsWith("&rp=DE.WTTV.1.1&m=2"));
    }

    @Test
    public void reversedTtrOrBirthYearRangeIsRefused() throws Exception {
        SearchScreen screen = open();
        setText(screen, R.id.ttrFromField, "1500");
        // A TTR upper bound below the lower bound starts nothing and shows a dialog instead.
        setText(screen, R.id.ttrToField, "1400");
        assertNull(search(screen));
        assertEquals("'TTR bis' muss hoeher als 'TTR von' sein!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        setText(screen, R.id.ttrToField, "");
        // Reversed birth years are refused the same way; the lower TTR bound alone is still valid.
        select(screen.ageFromSpinner, "2000");
        select(screen.ageToSpinner, "1990");
        assertNull(search(screen));
        assertEquals("Geburtsjahr von muss kleiner als Geburtsjahr bis sein!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Setting the upper year back to "Alle" lets the search through. With no region level
        // chosen the pattern falls back to "DE".
        select(screen.ageToSpinner, "Alle");
        Intent ranking = search(screen);
        assertEquals("1500", ranking.getStringExtra("ttrFrom"));
        assertEquals("2000", ranking.getStringExtra("birthyearFrom"));
        assertEquals("DE", ranking.getStringExtra("regionPattern"));
    }

    @Test
    public void tickedSearchValuesAreStoredAndRestored() throws Exception {
        SearchScreen screen = open();
        select(screen.genderSpinner, "Herren");
        select(screen.spinnerMaxRows, "500");
        setText(screen, R.id.ttrFromField, "1400");
        setText(screen, R.id.ttrToField, "1800");
        ((CheckBox) screen.findViewById(R.id.germansRankingCheckbox)).setChecked(false);
        screen.findViewById(R.id.toggle).performClick();
        ((CheckBox) screen.findViewById(R.id.startPreference)).setChecked(true);
        assertEquals("male", search(screen).getStringExtra("sex"));

        Settingsstorage prefs = new Settingsstorage(app);
        // Gender is stored as the spinner index, 1 for "Herren"; the TTR bound stays text and
        // germansRanking a boolean.
        assertEquals(1, prefs.getGender());
        assertEquals("1800", prefs.getTTRTo());
        assertEquals("no", prefs.getCurrentRanking());
        assertFalse(prefs.getGermansRanking());

        // A new SearchScreen reads the stored values back into its fields, spinners and checkbox.
        SearchScreen again = open();
        assertEquals("1400", ((TextView) again.findViewById(R.id.ttrFromField)).getText().toString());
        assertEquals("Herren", again.genderSpinner.getSelectedItem());
        assertEquals("500", again.spinnerMaxRows.getSelectedItem());
        assertFalse(again.germansRanking.isChecked());
        assertEquals("no", search(again).getStringExtra("currentRanking"));
    }

    @Test
    public void clubFromClubSearchWinsOverRegionUntilCleared() throws Exception {
        SearchScreen screen = open();
        screen.findViewById(R.id.clubField).performClick();
        // Tapping the club field starts ClubSearchScreen for a result, and receiveResult plays
        // back what that screen would return.
        Intent clubSearch = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ClubSearchScreen.class.getName(), clubSearch.getComponent().getClassName());
        shadowOf(screen).receiveResult(clubSearch, Activity.RESULT_OK, new Intent()
                .putExtra("verein", "TTC Hannover Sued").putExtra("clubNr", "2002").putExtra("fedNickname", "TTVN"));

        assertEquals("TTC Hannover Sued", screen.clubField.getText().toString());
        Intent ranking = search(screen);
        assertEquals("2002", ranking.getStringExtra("clubNr"));
        assertEquals("TTVN", ranking.getStringExtra("fedNickname"));
        // A chosen club replaces the region, so no regionPattern extra is sent.
        assertNull(ranking.getStringExtra("regionPattern"));

        // The delete image clears the club, and the region pattern "DE" is sent again.
        screen.findViewById(R.id.clubFieldDeleteImage).performClick();
        ranking = search(screen);
        assertNull(ranking.getStringExtra("clubNr"));
        assertEquals("DE", ranking.getStringExtra("regionPattern"));
    }
}
