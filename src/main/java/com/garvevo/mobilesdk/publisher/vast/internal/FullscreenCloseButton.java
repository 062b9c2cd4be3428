/*
 * Image button used as a close control in one of two modes: a transparent 50 dp touch area at the
 * parent's left edge, or a right-aligned icon with separate pressed and normal images. The icon
 * size is chosen from the display's pixel dimensions, and its two PNGs are copied out of the jar
 * through AssetsUtils and decoded from the returned file paths. init runs from every constructor
 * and from setCloseIndicatorVisible, re-reading display metrics and replacing the layout params
 * each time, so the button expects a RelativeLayout parent.
 */
package com.garvevo.mobilesdk.publisher.vast.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.utils.AssetsUtils;
import com.garvevo.mobilesdk.publisher.view.internal.ScreenSize;

import java.io.IOException;
import java.text.MessageFormat;

public class FullscreenCloseButton extends ImageButton {

    private static final SDKLogger log = SDKLogger.getInstance(FullscreenCloseButton.class);

    /**
     * Reference display sizes, largest first, each given with the larger dimension first;
     * showIndicator compares the current display against them to pick an icon size.
     */
    private static final ScreenSize XLARGE = new ScreenSize(960, 720);

    private static final ScreenSize LARGE = new ScreenSize(640, 480);

    private static final ScreenSize NORMAL = new ScreenSize(470, 320);

    private static final ScreenSize SMALL = new ScreenSize(426, 320);

    /**
     * Bitmap sizes in pixels. The paths use the size twice: SIZE_50 gives
     * "garvevo_bitmaps/fullscreen_exit_50x50.png". MessageFormat adds grouping separators from 1000
     * up, so larger sizes would not produce such names.
     */
    private static enum ButtonResource {
        SIZE_18(18), SIZE_25(25), SIZE_33(33), SIZE_50(50), SIZE_100(100);

        private static final String MRAID_CLOSE_IMG_ALIAS = "/garvevo_bitmaps/fullscreen_exit_{0}x{1}.png";

        private static final String MRAID_CLOSE_IMG_SOURCE = "garvevo_bitmaps/fullscreen_exit_{0}x{1}.png";

        private static final String MRAID_CLOSE_IMG_ALIAS_PRESSED = "/garvevo_bitmaps/fullscreen_exit_{0}x{1}_pressed.png";

        private static final String MRAID_CLOSE_IMG_SOURCE_PRESSED = "garvevo_bitmaps/fullscreen_exit_{0}x{1}_pressed.png";

        private int size;

        ButtonResource(int size) {
            this.size = size;
        }

        public String getSimpleResourceSource() {
            return MessageFormat.format(MRAID_CLOSE_IMG_SOURCE, size, size);
        }

        public String getSimpleResourceAlias() {
            return MessageFormat.format(MRAID_CLOSE_IMG_ALIAS, size, size);
        }

        public String getPressedResourceSource() {
            return MessageFormat.format(MRAID_CLOSE_IMG_SOURCE_PRESSED, size, size);
        }

        public String getPressedResourceAlias() {
            return MessageFormat.format(MRAID_CLOSE_IMG_ALIAS_PRESSED, size, size);
        }
    }

    private AssetsUtils assetsUtils;

    private int displayHeightInPixels;

    private int displayWidthInPixels;

    private float displayDensity;

    /**
     * False by default, so the two XML-style constructors always produce the plain touch area.
     */
    private boolean showIndicator;

    public FullscreenCloseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // show simple area button
        init();
    }

    public FullscreenCloseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullscreenCloseButton(Context context, boolean aShowIndicator) {
        super(context);
        // set if the close button should have the close btn resources
        // with images or a simple "screen area"
        this.showIndicator = aShowIndicator;
        init();
    }

    /**
     * Switching modes rebuilds the button through init, including re-copying the images when the
     * indicator is turned on.
     */
    public void setCloseIndicatorVisible(boolean visible) {
        this.showIndicator = visible;
        init();
    }

    private void showArea() {
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        // Truncates rather than rounds, so density 0.75 gives 37 px here, while the indicator
        // branch gives 38.
        int buttonSize = (int) (50 * displayDensity);
        RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // Pins the area to the parent's left edge; these rules only take effect inside a
        // RelativeLayout.
        closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        setLayoutParams(closeBtnLP);
    }

    private void showIndicator() throws IOException {
        //select the correct button size for the current device display
        ScreenSize currentScreen = new ScreenSize(displayHeightInPixels, displayWidthInPixels);
        ButtonResource resources;
        // Thresholds are tested from the largest down, so the first reference size the display is
        // not below decides; anything below SMALL falls through to the 18 px icon.
        if (currentScreen.compareTo(XLARGE) >= 0) {
            resources = ButtonResource.SIZE_100;
        } else if (currentScreen.compareTo(LARGE) >= 0) {
            resources = ButtonResource.SIZE_50;
        } else if (currentScreen.compareTo(NORMAL) >= 0) {
            resources = ButtonResource.SIZE_33;
        } else if (currentScreen.compareTo(SMALL) >= 0) {
            resources = ButtonResource.SIZE_25;
        } else {
            resources = ButtonResource.SIZE_18;
        }
        
        log.d("Button size: "+resources.size);
        // copy close button image into the asset directory
        String closeBtnPath = assetsUtils.copyTextFromJarIntoAssetDir(resources.getSimpleResourceAlias(),
            resources.getSimpleResourceSource());
        // The bitmap is decoded from the file path returned by the copy, not straight from the jar
        // resource.
        Bitmap closeBtnBitmap = BitmapFactory.decodeFile(closeBtnPath);
        BitmapDrawable closeDrawable = new BitmapDrawable(closeBtnBitmap);

        // copy close button pressed image into the asset directory
        String closeBtnPressedPath = assetsUtils.copyTextFromJarIntoAssetDir(
            resources.getPressedResourceAlias(), resources.getPressedResourceSource());
        Bitmap closeBtnPressedBitmap = BitmapFactory.decodeFile(closeBtnPressedPath);
        BitmapDrawable closePressedDrawable = new BitmapDrawable(closeBtnPressedBitmap);

        // selector between close button states
        StateListDrawable closeBtnSelector = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the pressed entry must
        // come first; in the other order the plain enabled image would also match while pressed
        // and the pressed image would never appear.
        closeBtnSelector.addState(ImageButton.PRESSED_ENABLED_STATE_SET, closePressedDrawable);
        closeBtnSelector.addState(ImageButton.ENABLED_STATE_SET, closeDrawable);

        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        setImageDrawable(closeBtnSelector);
        final float density = getContext().getResources().getDisplayMetrics().density;
        // Converts 50 dp to pixels and rounds to the nearest pixel: at density 0.75, 37.5 + 0.5
        // gives 38.
        int buttonSize = (int) (50 * density + 0.5f);
        RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // These margins are raw pixels, not scaled by density.
        closeBtnLP.topMargin = 5;
        closeBtnLP.rightMargin = 5;
        setLayoutParams(closeBtnLP);
    }

    /**
     * Display metrics are read before either branch because both branches use them for sizing.
     */
    private void init() {
        try {
            this.assetsUtils = new AssetsUtils(getContext());
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            displayHeightInPixels = metrics.heightPixels;
            displayWidthInPixels = metrics.widthPixels;
            displayDensity = metrics.density;
            log.d(displayHeightInPixels + "x" + displayWidthInPixels + ", dpi: " + metrics.densityDpi);
            if (showIndicator) {
                showIndicator();
            } else {
                showArea();
            }
        } catch (IOException e) {
            log.e("Failed to load close btn.", e);
            this.setVisibility(INVISIBLE);
        }
    }
}
