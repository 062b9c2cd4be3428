/*
 * Checks resizing an ad view with properties that give size and offset in dp, a close position and
 * an offscreen flag. Resizing moves the ad out of its page slot into a background layer on the
 * activity's content frame. The resized view takes the ad's place in the page, the web bridge is
 * told the new state and dp size, and a close container with a 50 dp close area is laid over the
 * ad. The test then turns the device, uses a width of -1, pulls offsets back inside the screen and
 * has an oversized request refused. Finally it closes, which puts the ad back into its slot.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties.CustomClosePosition;
import com.garvevo.mobilesdk.publisher.vast.internal.FullscreenCloseButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Display 720 x 1280 px at density 2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResizedMRAID2ViewTest {

    /**
     * Lets the main looper run 100 ms of posted work, which includes layout passes.
     */
    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The close area's container on the resized ad (last child of the background). */
    private static RelativeLayout closeContainer(ViewGroup background) {
        // Relies on the close container being added to the background after the ad.
        return (RelativeLayout) background.getChildAt(background.getChildCount() - 1);
    }

    /**
     * Checks that each listed rule is set to TRUE and that nothing else is set: the count of
     * non-zero entries must equal the number of rules listed, so any extra alignment fails.
     */
    private static void assertRules(View closeArea, int... rules) {
        int[] all = ((RelativeLayout.LayoutParams) closeArea.getLayoutParams()).getRules();
        int set = 0;
        for (int rule : rules) {
            assertEquals(RelativeLayout.TRUE, all[rule]);
        }
        for (int value : all) {
            set += value != 0 ? 1 : 0;
        }
        assertEquals(rules.length, set);
    }

    @Test
    public void resizesByOffsetsClampsToTheScreenAndClosesBackIntoItsSlot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(page);
        // This 100 px tall text view puts the ad's slot at y = 100 px.
        page.addView(new TextView(activity), new LinearLayout.LayoutParams(720, 100));
        MRAIDView ad = new MRAIDView(activity);
        page.addView(ad, new LinearLayout.LayoutParams(640, 100));
        page.addView(new TextView(activity), new LinearLayout.LayoutParams(720, 200));
        layout();
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);

        // 150 x 100 dp at offset (20, 10) dp from the ad's slot at (0, 100) px.
        ResizedMRAID2View resized = ResizedMRAID2View.createResizedView(
                new ResizeProperties(150, 100, 20, 10, CustomClosePosition.TOP_RIGHT, false), ad);
        layout();
        RelativeLayout.LayoutParams bounds = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        // 150 x 100 dp at density 2 is 300 x 200 px. The offset of (20, 10) dp is (40, 20) px,
        // added to the slot at (0, 100) px to give left 40 and top 120.
        assertEquals(300, bounds.width);
        assertEquals(200, bounds.height);
        assertEquals(40, bounds.leftMargin);
        assertEquals(120, bounds.topMargin);
        ViewGroup background = (ViewGroup) ad.getParent();
        // The background hangs on the content frame, above the page.
        assertSame(content, background.getParent());
        // The resized view holds index 1 in the page, where the ad was.
        assertSame(resized, page.getChildAt(1));
        assertEquals(ViewState.RESIZED, ad.getViewState());
        // The bridge receives the size in dp (150, 100), not in pixels.
        assertEquals("bridge.setState('resized');bridge.setSize(150,100);",
                shadowOf((WebView) ad.getChildAt(0)).getLastEvaluatedJavascript());

        // The close area covers the resized ad and holds a 50 dp button at the asked corner.
        RelativeLayout closeContainer = closeContainer(background);
        RelativeLayout.LayoutParams closeBounds = (RelativeLayout.LayoutParams) closeContainer.getLayoutParams();
        // Same width and top margin as the ad, so the container lies over the resized ad.
        assertEquals(300, closeBounds.width);
        assertEquals(120, closeBounds.topMargin);
        View closeArea = closeContainer.getChildAt(0);
        assertEquals(FullscreenCloseButton.class, closeArea.getClass());
        // 100 px is the 50 dp close area at density 2.
        assertEquals(100, closeArea.getLayoutParams().width);
        // TOP_RIGHT becomes exactly ALIGN_PARENT_TOP plus ALIGN_PARENT_RIGHT.
        assertRules(closeArea, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT);

        // Turning the device reapplies the resize from the ad's slot, so the ad stays put.
        resized.onOrientationChanged(0);
        bounds = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(40, bounds.leftMargin);
        assertEquals(120, bounds.topMargin);

        // A width of -1 takes the content's width, which the page gets in dp.
        resized.resize(new ResizeProperties(-1, 100, 0, 0, CustomClosePosition.TOP_RIGHT, false));
        // -1 takes the content frame's width in pixels for the ad's layout.
        assertEquals(content.getWidth(), ad.getLayoutParams().width);
        // Dividing by the density of 2 turns that width into the dp value the bridge receives.
        assertEquals("bridge.setState('resized');bridge.setSize(" + content.getWidth() / 2 + ",100);",
                shadowOf((WebView) ad.getChildAt(0)).getLastEvaluatedJavascript());

        // Offsets running past the screen are pulled back inside it.
        resized.resize(new ResizeProperties(100, 50, 1000, 5000, CustomClosePosition.BOTTOM_CENTER, false));
        layout();
        bounds = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        // 100 x 50 dp is 200 x 100 px. Offsets of 1000 and 5000 dp run far past the screen, so the
        // ad is clamped with its right and bottom edges on the content's edges.
        assertEquals(content.getWidth() - 200, bounds.leftMargin);
        assertEquals(content.getHeight() - 100, bounds.topMargin);
        closeArea = closeContainer(background).getChildAt(0);
        // BOTTOM_CENTER becomes ALIGN_PARENT_BOTTOM plus CENTER_HORIZONTAL, and the rules from
        // TOP_RIGHT are gone.
        assertRules(closeArea, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL);

        // Larger than the screen without offscreen permission is refused.
        try {
            // 400 dp is 800 px, more than the 720 px screen, and offscreen is false, so a
            // ResizeException is expected.
            resized.resize(new ResizeProperties(400, 50, 0, 0, CustomClosePosition.CENTER, false));
            fail("wider than the screen");
        } catch (ResizeException expected) {
            // The refusal leaves the previous 200 px width in place.
            assertEquals(200, ad.getLayoutParams().width);
        }

        // Clicking the close area undoes the resize.
        closeArea.performClick();
        layout();
        assertSame(page, ad.getParent());
        assertSame(ad, page.getChildAt(1));
        // Three children again: the ad is back at index 1 and the resized view is gone.
        assertEquals(3, page.getChildCount());
        assertNull(content.findViewById(ResizedMRAID2View.BACKGROUND_ID));
        assertEquals(640, ad.getWidth());
        assertEquals(100, ad.getHeight());
        // The ad sits right below the first text view again, at its original 640 x 100 px.
        assertEquals(0, ad.getTop() - page.getChildAt(0).getBottom());
        assertEquals(ViewState.DEFAULT, ad.getViewState());
    }
}
