/*
 * Checks the pixel-based resize of an ad view. A size up to the 720 x 1280 px display is applied,
 * and the bridge is told the state and the size in dp. A larger size throws and changes nothing.
 * closeResize returns the layout params from before the resize and puts the ad back into its slot
 * at its old size.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Display 720 x 1280 px at density 2. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResizedORMMAViewTest {

    /** Lets the main looper run the next frames, which lay the views out. */
    private static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String script(MRAIDView ad) {
        // The ad's first child is the WebView, and its last evaluated script shows what the bridge
        // was told.
        return shadowOf((WebView) ad.getChildAt(0)).getLastEvaluatedJavascript();
    }

    @Test
    public void resizesWithinMaxSizeRefusesBeyondAndRestoresOnClose() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout slot = new FrameLayout(activity);
        activity.setContentView(slot);
        MRAIDView ad = new MRAIDView(activity);
        slot.addView(ad, new FrameLayout.LayoutParams(640, 100));
        layout();

        // Sizes here are pixels: 600 x 500 px at density 2 is 300 x 250 dp, the size sent to the
        // bridge.
        ResizedORMMAView resized = ResizedORMMAView.resize(600, 500, ad);
        layout();
        assertEquals(600, ad.getWidth());
        assertEquals(500, ad.getHeight());
        assertEquals(ViewState.RESIZED, ad.getViewState());
        assertEquals("bridge.setState('resized');bridge.setSize(300,250);", script(ad));

        // The max size is the 720 x 1280 px display: one pixel more is refused and changes nothing.
        for (int[] size : new int[][] {{721, 500}, {600, 1281}}) {
            try {
                // Called on the ad that is already resized. The first pair is one pixel too wide
                // and the second one pixel too tall.
                ResizedORMMAView.resize(size[0], size[1], ad);
                fail("beyond max size");
            } catch (ResizeException expected) {
                // The 600 x 500 px params survive each refusal.
                assertEquals(600, ad.getLayoutParams().width);
                assertEquals(500, ad.getLayoutParams().height);
            }
        }

        // Returns the original 640 x 100 px params. The bridge is then told the default state and
        // 320 x 50 dp.
        ViewGroup.LayoutParams before = resized.closeResize();
        layout();
        assertEquals(640, before.width);
        assertEquals(100, before.height);
        assertEquals(640, ad.getWidth());
        assertEquals(100, ad.getHeight());
        // The ad is back in the same frame it started in.
        assertSame(slot, ad.getParent());
        assertEquals(ViewState.DEFAULT, ad.getViewState());
        assertEquals("bridge.setState('default');bridge.setSize(320,50);", script(ad));
    }
}
