/*
 * Checks the fullscreen close button's layout and image on emulated screens. In button mode it is
 * visible and aligned to the parent's right with a 5 px top margin. Its drawable's size depends on
 * the screen, and a PNG of that size exists under the app's files directory. In area mode it is a
 * visible top-left view of the same size with no drawable.
 */
package com.garvevo.mobilesdk.publisher.vast.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullscreenCloseButtonTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Shows the close image on a screen of the given qualifiers; returns the image's size. */
    private int imageSizeOn(String qualifiers, int expectedButtonPixels) {
        // The qualifiers set the emulated screen's dp size and density. They must be set before
        // the button is built, because its size is read while it is constructed.
        RuntimeEnvironment.setQualifiers(qualifiers);
        FullscreenCloseButton button = new FullscreenCloseButton(app, true);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
        assertEquals(View.VISIBLE, button.getVisibility());
        // The button's side length is 50 dp times the density: 100 px at xhdpi (x2), 75 px at hdpi
        // (x1.5) and 50 px at mdpi (x1).
        assertEquals(expectedButtonPixels, params.width);
        assertEquals(expectedButtonPixels, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(5, params.topMargin);
        int size = button.getDrawable().getIntrinsicWidth();
        // The file name carries the image size, so this ties the shown drawable to a bitmap of the
        // same size written under the files directory.
        assertTrue(new File(app.getFilesDir(), "garvevo_bitmaps/fullscreen_exit_" + size + "x" + size + ".png").isFile());
        return size;
    }

    @Test
    public void closeImageFollowsTheScreenSize() {
        // Rotating the 720 x 1280 px screen keeps the image at 100 px. On mdpi screens the button
        // stays 50 px, while the image shrinks from 33 to 25 to 18 px as the height drops from 480
        // to 430 to 400 px.
        assertEquals(100, imageSizeOn("w360dp-h640dp-xhdpi", 100)); // 720 x 1280 px
        assertEquals(100, imageSizeOn("w640dp-h360dp-xhdpi", 100)); // the same, in landscape
        assertEquals(50, imageSizeOn("w320dp-h533dp-hdpi", 75));    // 480 x 800 px
        assertEquals(33, imageSizeOn("w320dp-h480dp-mdpi", 50));    // 320 x 480 px
        assertEquals(25, imageSizeOn("w320dp-h430dp-mdpi", 50));    // 320 x 430 px
        assertEquals(18, imageSizeOn("w320dp-h400dp-mdpi", 50));    // 320 x 400 px
    }

    @Test
    public void areaModeIsATransparentTopLeftTouchArea() {
        RuntimeEnvironment.setQualifiers("w320dp-h533dp-hdpi");
        // Passing false builds the touch area instead of the image button.
        FullscreenCloseButton area = new FullscreenCloseButton(app, false);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) area.getLayoutParams();
        assertEquals(75, params.width);
        assertEquals(75, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(View.VISIBLE, area.getVisibility());
        // No drawable makes the area transparent while it still takes touches over 75 x 75 px,
        // which is 50 dp at hdpi.
        assertNull(area.getDrawable());
    }
}
