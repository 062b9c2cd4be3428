/*
 * Test-shaped runner that walks the app by hand. It starts the stub server, launches SplashScreen,
 * and applies each step from the "steps" system property to the top screen. Robolectric does not
 * switch between activities itself, so the runner keeps its own back stack of controllers with
 * their request codes. settle() opens newly started screens, pops finished ones and hands their
 * results to the screen below, then print() dumps visible texts plus any new dialog or toast.
 */
package fenrevex.de.rangliste;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import Server.RankingServiceStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way Android does: SplashScreen first, then whatever screen it opens, against
 * the ranking service stand-in (stubs/server) on 127.0.0.1. Run with
 * mvn -B test -Dtest=StartApp [-Dsteps="type benutzername NAME; click Einloggen; ..."]. Steps:
 * "type ID TEXT", "click TEXT|ID", "select ID POSITION", "pick ID POSITION" (a list row), "back".
 * After SplashScreen and after each step the screen on top and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Parallel lists: index i holds a screen's controller and the request code it was opened with.
     * A negative code, as for SplashScreen, means its result is never delivered.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * The last dialog and toast printed, so the same one is not printed again after each step.
     */
    private Object lastDialog, lastToast;

    @Test
    public void start() throws Exception {
        RankingServiceStub service = RankingServiceStub.start();
        RankingServiceStub.pointApp(service.port());
        open(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class), -1);
        settle();
        for (String step : System.getProperty("steps", "").split(";")) {
            // At most three words, so the text of a "type" step keeps its spaces; empty steps are
            // skipped, and without the property only the splash outcome is printed.
            String[] words = step.trim().split(" ", 3);
            if (words[0].isEmpty()) continue;
            System.out.println("> " + step.trim());
            Activity top = top();
            // A click takes everything after "click ", so a label containing spaces can be matched
            // whole.
            if (words[0].equals("type")) ((TextView) view(top, words[1])).setText(words.length > 2 ? words[2] : "");
            else if (words[0].equals("click")) view(top, step.trim().substring(6)).performClick();
            else if (words[0].equals("select")) ((Spinner) view(top, words[1])).setSelection(Integer.parseInt(words[2]));
            else if (words[0].equals("pick")) {
                AdapterView<?> list = (AdapterView<?>) view(top, words[1]);
                int pos = Integer.parseInt(words[2]);
                // The row is inflated from the adapter and its position doubles as item id.
                list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
            } else if (words[0].equals("back")) {
                // a press and a release, as Android delivers them: a screen without Back handling
                // of its own leaves on the release
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            settle();
        }
        service.stop();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent, int requestCode) {
        // The current top is paused and stopped before the next one is built, in the order Android
        // uses.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        Class<? extends Activity> screen;
        try {
            // The class comes from the intent's explicit component; intents without one are
            // filtered out in settle before reaching here.
            screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.add(Robolectric.buildActivity(screen, intent).setup());
        requestCodes.add(requestCode);
    }

    /** Lets background work finish, follows started and finished screens, prints what shows. */
    private void settle() throws InterruptedException {
        // Thirty rounds of a real 100 ms sleep plus a main-looper idle, about three seconds, give
        // background threads time to post their results.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // every start, from an activity or the application, is recorded here with its request code
            ShadowActivity.IntentForResult started = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
            // A start without a component is addressed to another app, so it is only printed.
            if (started != null && started.intent.getComponent() == null) {
                System.out.println("Intent an eine andere App: " + started.intent.getAction() + " " + started.intent.getData());
            } else if (started != null) {
                open(started.intent, started.requestCode);
            }
            // Walks from the top down, so removing index j does not shift indexes still to be
            // visited.
            for (int j = stack.size() - 1; j >= 0; j--) {
                Activity activity = stack.get(j).get();
                if (!activity.isFinishing()) continue;
                int resultCode = shadowOf(activity).getResultCode();
                Intent result = shadowOf(activity).getResultIntent();
                int code = requestCodes.remove(j);
                stack.remove(j).pause().stop().destroy();
                // Only a screen that was on top resumes the one below it. Example: with
                // [SearchScreen, ranking] and the ranking finishing, j is 1 and the size after
                // removal is 1, so SearchScreen gets the result and resumes. A finished lower
                // screen is just dropped.
                if (j > 0 && j == stack.size()) {
                    // The result is handed back with the intent the finished screen was started
                    // with, and only when a non-negative request code was recorded.
                    if (code >= 0) shadowOf(top()).receiveResult(activity.getIntent(), resultCode, result);
                    stack.get(j - 1).start().resume();
                }
            }
        }
        print();
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("(App beendet)");
            return;
        }
        // Prints the top screen's class name followed by its visible texts.
        System.out.println("== " + top().getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        for (String text : texts) System.out.println("   " + text);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is showing and differs from the last one printed is reported.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            System.out.println("   [Dialog] " + shadowOf(dialog).getMessage());
        }
        lastDialog = dialog;
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("   [Toast] " + toast);
        lastToast = toast;
    }

    private static void collect(View view, List<String> texts) {
        // Hidden views and their whole subtree are skipped; a view with an id gets its resource
        // entry name as a prefix.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            // A spinner contributes only its selected row, other adapter views every row. With no
            // selection first and last are both -1, so max(first, 0) yields an empty loop.
            int first = view instanceof Spinner ? list.getSelectedItemPosition() : 0;
            int last = view instanceof Spinner ? first : list.getAdapter().getCount() - 1;
            for (int i = Math.max(first, 0); i <= last; i++) {
                List<String> row = new ArrayList<>();
                collect(list.getAdapter().getView(i, null, (ViewGroup) view), row);
                // Row texts are joined with " | " after their own id prefixes are stripped, and
                // list rows are prefixed with their index.
                texts.add(id + (view instanceof Spinner ? "" : i + " ") + String.join(" | ", row).replaceAll("[a-zA-Z]+: ", ""));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(id + ((TextView) view).getText());
        }
    }

    private static View view(Activity activity, String name) {
        // The name is tried as a view id first; if no such id exists on this screen, the first
        // TextView whose whole text equals the name is used, searched depth-first. The result can
        // be null.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View found = id != 0 ? activity.findViewById(id) : null;
        return found != null ? found : withText(activity.getWindow().getDecorView(), name);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
