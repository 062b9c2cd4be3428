/*
 * Drives the ranking list activity under Robolectric against the local stub server started by the
 * base class. It checks the demo list, row rendering with the logged-in player's row marked, the
 * own-position bar when that player falls beyond maxRows, the empty-result text, the access-denied
 * path back through SearchScreen to LoginScreen, and the server error dialog. Each test builds the
 * activity with the extras SearchScreen would send. It then waits for the progress bar to reach
 * GONE and reads rows straight from the ListView adapter.
 */
package fenrevex.de.rangliste;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class JOOLARanglisteScreenTest extends RankingServiceTestBase {

    /** The extras SearchScreen hands over when every filter is left on "Alle". */
    private Intent search(String regionPattern, String maxRows, String ttrFrom) {
        // Only region, row limit and lower TTR bound vary between tests. currentRanking "yes",
        // germansRanking "no" and both birth years at "Alle" stay fixed, and no sex or clubNr
        // extra is set.
        return new Intent(app, JOOLARanglisteScreen.class).putExtra("regionPattern", regionPattern)
                .putExtra("currentRanking", "yes").putExtra("germansRanking", "no").putExtra("maxRows", maxRows)
                .putExtra("birthyearFrom", "Alle").putExtra("birthyearTo", "Alle")
                .putExtra("ttrFrom", ttrFrom).putExtra("ttrUntil", "");
    }

    private JOOLARanglisteScreen listed(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume, so loading begins here. waitUntil polls the main
        // looper for at most 500 rounds, so a list that never finishes loading fails the assertion
        // instead of hanging the test.
        JOOLARanglisteScreen screen = Robolectric.buildActivity(JOOLARanglisteScreen.class, intent).setup().get();
        waitUntil(() -> screen.findViewById(R.id.rankingProgressBar).getVisibility() == View.GONE);
        return screen;
    }

    private static View row(JOOLARanglisteScreen screen, int position) {
        ListView list = screen.findViewById(R.id.listTabelle);
        // Passing a null convertView makes the adapter inflate a fresh row on each call, so any
        // position can be read whether or not it is laid out, and earlier returned rows are never
        // recycled.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void demoRankingIsListedByQttr() throws Exception {
        // Demo mode with login "yes" and no stored account; the screen must still fill ten rows
        // and label the value column Q-TTR.
        JOOLARanglisteScreen screen = listed(new Intent(app, JOOLARanglisteScreen.class)
                .putExtra("demoModus", "yes").putExtra("login", "yes"));

        // The demo info dialog's text is compared with the app's own string resource, so the test
        // does not depend on its wording.
        assertEquals(app.getString(R.string.infoStartDemomodus),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Q-TTR", text(screen.getWindow().getDecorView(), R.id.ttrTextView));
        assertEquals(10, ((ListView) screen.findViewById(R.id.listTabelle)).getAdapter().getCount());
        View first = row(screen, 0);
        assertEquals("1", text(first, R.id.listRang));
        assertEquals("Jan Becker", text(first, R.id.listSpieler));
        assertEquals("2195", text(first, R.id.listTtrwert));
    }

    @Test
    public void rankingRowsMarkTheOwnRow() throws Exception {
        // Person id 1013 is what the screen uses to recognise its own row among the stub's
        // results.
        storeLogin("premium", "topspin1", "1013");
        JOOLARanglisteScreen screen = listed(search("DE.WTTV.1.1.1", "100", ""));

        assertEquals(5, ((ListView) screen.findViewById(R.id.listTabelle)).getAdapter().getCount());
        View first = row(screen, 0), third = row(screen, 2), own = row(screen, 3);
        assertEquals("Jan Becker", text(first, R.id.listSpieler));
        assertEquals("TTC Duesseldorf Nord", text(first, R.id.listVerein));
        assertEquals("2210", text(first, R.id.listTtrwert));
        // getCreatedFromResId reveals which drawable resource the gender icon was loaded from, so
        // the third row is expected to carry the female icon.
        assertEquals(R.drawable.weiblich, shadowOf(((ImageView) third.findViewById(R.id.genderImage)).getDrawable()).getCreatedFromResId());
        assertEquals("4", text(own, R.id.listRang));
        assertEquals("Max Mustermann", text(own, R.id.listSpieler));
        // The own row at rank 4 is drawn with a red name while other rows stay black; because it
        // is inside the list, the separate own-position bar stays hidden.
        assertEquals(Color.parseColor("#EE0000"), ((TextView) own.findViewById(R.id.listSpieler)).getCurrentTextColor());
        assertEquals(Color.parseColor("#000000"), ((TextView) first.findViewById(R.id.listSpieler)).getCurrentTextColor());
        assertEquals(View.GONE, screen.findViewById(R.id.ownPosition).getVisibility());
    }

    @Test
    public void ownPositionBeyondMaxRowsAndEmptyResult() throws Exception {
        storeLogin("premium", "topspin1", "1013");
        // With maxRows 10 the list stops at ten rows while the own player ranks 13th, so the bar
        // below the list must show position, name and TTR instead.
        JOOLARanglisteScreen screen = listed(search("DE", "10", ""));
        assertEquals(10, ((ListView) screen.findViewById(R.id.listTabelle)).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ownPosition).getVisibility());
        View bar = screen.findViewById(R.id.ownPosition);
        assertEquals("13", text(bar, R.id.ownPositionPos));
        assertEquals("Max Mustermann", text(bar, R.id.ownPositionName));
        assertEquals("1560", text(bar, R.id.ownPositionTTR));

        // A lower TTR bound of 3000 is expected to leave no rows, which switches on the
        // empty-result text.
        screen = listed(search("DE", "100", "3000"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyResultTextView).getVisibility());
    }

    @Test
    public void accessErrorClosesRankingAndLogsOut() throws Exception {
        // A basic account, which the stub refuses the ranking for.
        storeLogin("basis", "konter1", "1020");
        // A real SearchScreen produces the request, so the intent tested is exactly what its
        // button builds. Waiting for getDataIsRun to drop lets its initial region load finish
        // before the click.
        SearchScreen search = Robolectric.buildActivity(SearchScreen.class).setup().get();
        waitUntil(() -> !search.getDataIsRun);
        search.findViewById(R.id.anzeigen).performClick();
        // SearchScreen starts the ranking for a result, and that recorded request is needed later
        // to hand the result back.
        Intent request = shadowOf(search).getNextStartedActivityForResult().intent;

        JOOLARanglisteScreen screen = listed(request);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Die Rangliste steht nur Premium-Mitgliedern zur Verfuegung.", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog finishes the ranking with RESULT_OK; idling runs the posted work
        // so isFinishing is already set.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Robolectric does not pass results between separately built activities, so the ranking
        // screen's result is delivered by hand. SearchScreen is then expected to open LoginScreen,
        // reset the person id to "0" and finish.
        shadowOf(search).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(LoginScreen.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", new Settingsstorage(app).getPersonId());
        assertTrue(search.isFinishing());
    }

    @Test
    public void unreachableServerShowsTheErrorUnlessTheScreenWasLeft() throws Exception {
        storeLogin("premium", "topspin1", "1013");
        // With the stub stopped every request fails. The paused executor holds AsyncTask
        // background work until runAll, letting the test leave the first screen before its request
        // has failed.
        stub.stop();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        JOOLARanglisteScreen left = Robolectric.buildActivity(JOOLARanglisteScreen.class, search("DE", "10", "")).setup().get();
        // Leaving via the back handler before the background work runs must suppress the error
        // dialog: after runAll and idle none exists.
        left.back_to_searchScreen_click(null);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A second screen that stays open hits the same failure and does show the error dialog.
        Robolectric.buildActivity(JOOLARanglisteScreen.class, search("DE", "10", "")).setup();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Es ist ein Fehler aufgetreten, bei dem Versuch den fenrevex.de Server zu erreichen.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
