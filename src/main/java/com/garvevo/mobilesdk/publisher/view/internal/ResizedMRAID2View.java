/*
 * Moves an MRAID ad view out of its layout into an overlay above the activity content, sized and
 * positioned from MRAID 2 resize properties, and later puts it back. createResizedView computes
 * the pixel bounds and leaves this FrameLayout in the ad's old slot as a same-sized placeholder.
 * It hosts the ad plus a close region in a full-screen RelativeLayout added to
 * android.R.id.content. resize repeats the bounds step on that overlay, and closeResize finds the
 * placeholder and overlay by their fixed ids, returns the ad to its saved index and size, and
 * reports the default state. Each change is reported to the ad's JavaScript and to the MRAID view.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnit;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.vast.internal.FullscreenCloseButton;

/**
 * Resizes MRAID view according to properties given. MRAID2 specific.
 */
public class ResizedMRAID2View extends FrameLayout implements Resizable {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(ResizedMRAID2View.class);

    /**
     * Fixed ids set on the placeholder and the overlay so closeResize can find them again through
     * the ad's root view.
     */
    protected static final int PLACEHOLDER_ID = 100;
    protected static final int BACKGROUND_ID = 101;

    private MRAIDView mraidView;
    /**
     * Container offsets of the ad's default position, read once in createResizedView; every offset
     * computed later is relative to these.
     */
    private int initialOffsetX;
    private int initialOffsetY;

    /**
     * Current bounds in pixels, written by computeBounds; getViewsLayoutPosition may pull the
     * offsets back to keep the ad inside the content view, and createCloseRegion reuses all four.
     */
    private int resizedWidth;
    private int resizedHeight;
    private int offsetX;
    private int offsetY;

    /**
     * Position the ad had among its original parent's children, used to put it back at the same
     * place.
     */
    private int indexOfMraidView;

    /**
     * Close region laid over the ad; rebuilt and swapped on each resize, hidden on close.
     */
    private View defaultCloseArea;

    /**
     * Pixel size of the ad before the first resize; later resize calls do not change it, so
     * closing returns to the original size.
     */
    private ViewGroup.LayoutParams beforeResizeParams;

    /**
     * Full-screen overlay that holds the ad and the close region while resized.
     */
    private RelativeLayout resizedAdContainer;

    private ResizeProperties resizeProperties;

    /**
     * Private, so instances come only from createResizedView, which fills the remaining fields.
     */
    private ResizedMRAID2View(MRAIDView view) {
        super(view.getContext());
        this.mraidView = view;
    }

    /**
     * @return MRAID view
     */
    public View getMraidView() {
        return mraidView;
    }

    /**
     * @return LayoutParams before resize
     */
    public ViewGroup.LayoutParams getBeforeResizeParams() {
        return beforeResizeParams;
    }

    /**
     * @return index of MRAID view
     */
    public int getIndexOfMraidView() {
        return indexOfMraidView;
    }

    @Override
    public ViewGroup.LayoutParams closeResize() {
        // Each view is looked up from the ad's root view, so the lookup works whatever the ad's
        // current parent is.
        FrameLayout contentView = (FrameLayout) mraidView.getRootView().findViewById(android.R.id.content);

        FrameLayout placeHolder = (FrameLayout) mraidView.getRootView().findViewById(PLACEHOLDER_ID);
        ViewGroup background = (ViewGroup) mraidView.getRootView().findViewById(BACKGROUND_ID);

        // The close region is hidden even when no placeholder is found; only the restore steps
        // below depend on it.
        defaultCloseArea.setVisibility(View.GONE);

        // Without the placeholder nothing is moved back, but the notifyResize call and the return
        // below still run.
        if (placeHolder != null) {
            ViewGroup container = (ViewGroup) placeHolder.getParent();

            // The ad must leave the overlay before it can be added to its old parent, since an
            // Android view can have only one parent at a time.
            background.removeView(mraidView);
            contentView.removeView(background);

            mraidView.resetLayout(beforeResizeParams.width, beforeResizeParams.height);

            // Inserting at the saved index pushes the placeholder one step later; removing it
            // afterwards leaves the ad exactly where it was.
            container.addView(mraidView, indexOfMraidView);
            container.removeView(placeHolder);

            mraidView.setVisibility(View.VISIBLE);
            mraidView.setViewState(ViewState.DEFAULT);

            container.invalidate();
            mraidView.requestLayout();
            container.requestLayout();

            mraidView.invalidate();

            // Tells the ad's script it is back in the default state at the saved pixel size.
            JSBridgeInjectionBuilder builder = mraidView.getJsBridgeInjectionBuilderFactory()
                    .createJsBridgeInjectionBuilder();
            SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
            String script = builder.appendState(ViewState.DEFAULT)
                    .appendSize(
                            sizeUnitFactory.getNewSizeUnit(beforeResizeParams.width, SizeUnitType.PIXEL),
                            sizeUnitFactory.getNewSizeUnit(beforeResizeParams.height, SizeUnitType.PIXEL)
                    )
                    .buildInjectionString();
            mraidView.injectJavaScriptIntoWebView(script);

        }
        mraidView.notifyResize(beforeResizeParams.width, beforeResizeParams.height, false);
        return beforeResizeParams;
    }

    /**
     * Re-lays out an already resized ad with new properties, keeping the overlay and placeholder
     * in place. If the check below throws, the layout is untouched, but the stored properties and
     * bounds fields already hold the new values.
     */
    public void resize(ResizeProperties resizeProperties) throws ResizeException {
        this.resizeProperties = resizeProperties;

        FrameLayout contentView = (FrameLayout) mraidView.getRootView().findViewById(android.R.id.content);

        // Offsets start from the ad's default position, kept in the initial offsets since
        // createResizedView, so successive resize calls do not add up.
        RelativeLayout.LayoutParams layoutParams = computeBounds(resizeProperties, this, mraidView.getDensity(), contentView);

        // With off-screen disallowed, a size larger than the content view is refused, e.g. width
        // 400 dp at density 3.0 is 1200 px, over a 1080 px wide content view.
        if (resizeProperties.isAllowOffscrean() == false &&
                (resizedWidth > contentView.getWidth() || resizedHeight > contentView.getHeight())) {
            throw new ResizeException("Resize params exceed maxSize bounds.");
        }

        mraidView.setLayoutParams(layoutParams);

        // The close region is rebuilt because its size and margins come from the new bounds.
        resizedAdContainer.removeView(defaultCloseArea);
        defaultCloseArea = createCloseRegion(resizeProperties);
        resizedAdContainer.addView(defaultCloseArea);

        mraidView.requestLayout();
        notifyResize(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only logs; it does not re-lay out the ad.
        super.onConfigurationChanged(newConfig);
        LOGGER.d("resize: onConfigurationChanged " + mraidView.getInitialContainerOffsetY());
    }

    /**
     * Records the requested size on the MRAID view and pushes the RESIZED state and size to the
     * script. It then sets the view state and passes the size in pixels to the MRAID view's
     * notifyResize.
     */
    private static void notifyResize(ResizedMRAID2View resizedView) {

        Controller.Dimensions resizedDim = new Controller.Dimensions();
        // Stores the raw requested values, DIP or -1, not the computed pixels.
        resizedDim.width = resizedView.resizeProperties.getWidth();
        resizedDim.height = resizedView.resizeProperties.getHeight();

        resizedView.mraidView.setAfterResizeParams(resizedDim);

        JSBridgeInjectionBuilder builder = resizedView.mraidView.getJsBridgeInjectionBuilderFactory()
                .createJsBridgeInjectionBuilder();
        SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
        // Requested sizes are DIP; converted to pixels only for the native resize callback. A size
        // of -1 (full content size) is reported as the content size applied, in pixels.
        SizeUnit width = resizedView.resizeProperties.getWidth() == -1
                ? sizeUnitFactory.getNewSizeUnit(resizedView.resizedWidth, SizeUnitType.PIXEL)
                : sizeUnitFactory.getNewSizeUnit(resizedView.resizeProperties.getWidth(), SizeUnitType.DIP);
        SizeUnit height = resizedView.resizeProperties.getHeight() == -1
                ? sizeUnitFactory.getNewSizeUnit(resizedView.resizedHeight, SizeUnitType.PIXEL)
                : sizeUnitFactory.getNewSizeUnit(resizedView.resizeProperties.getHeight(), SizeUnitType.DIP);
        String script = builder.appendState(ViewState.RESIZED)
                .appendSize(width, height)
                .buildInjectionString();
        resizedView.mraidView.injectJavaScriptIntoWebView(script);
        resizedView.mraidView.setViewState(ViewState.RESIZED);
        resizedView.mraidView.notifyResize(width.getValue(SizeUnitType.PIXEL), height.getValue(SizeUnitType.PIXEL), false);
    }

    // A size of -1 means full content size, an offset of -99999 means no offset was provided
    private static RelativeLayout.LayoutParams computeBounds(ResizeProperties resizeProperties, ResizedMRAID2View resizedMRAID2View, float density, View contentView) {
        // Width in pixels, e.g. 320 dp at density 2.0 gives 640; any fraction is dropped by the
        // int cast.
        resizedMRAID2View.resizedWidth = resizeProperties.getWidth() ==
                -1
                ? contentView.getWidth()
                : (int) (resizeProperties.getWidth() * density);

        resizedMRAID2View.resizedHeight = resizeProperties.getHeight() ==
                -1
                ? contentView.getHeight()
                : (int) (resizeProperties.getHeight() * density);

        // A given offset is added to the initial one, e.g. initialOffsetX 40 and offsetX 10 at
        // density 1.5 give 55.
        resizedMRAID2View.offsetX = resizeProperties.getOffsetX() ==
                -99999
                ? resizedMRAID2View.initialOffsetX
                : resizedMRAID2View.initialOffsetX + (int) (resizeProperties.getOffsetX() * density);

        resizedMRAID2View.offsetY = resizeProperties.getOffsetY() ==
                -99999
                ? resizedMRAID2View.initialOffsetY
                : resizedMRAID2View.initialOffsetY + (int) (resizeProperties.getOffsetY() * density);

       // Positioning may still shift the offsets written above so the ad stays inside the content
       // view.
       return resizedMRAID2View.getViewsLayoutPosition(resizeProperties, contentView.getWidth(), contentView.getHeight());
    }


    /**
     * Create {@link ResizedMRAID2View} according to provided Mraid properties
     *
     * @param resizeProperties
     * @param mraidView
     * @return
     * @throws ResizeException
     */
    public static ResizedMRAID2View createResizedView(ResizeProperties resizeProperties, MRAIDView mraidView) throws
            ResizeException {

        final ResizedMRAID2View resizedView = new ResizedMRAID2View(mraidView);
        resizedView.resizeProperties = resizeProperties;
        // Initial offsets are captured once here and reused by every later resize.
        resizedView.initialOffsetX = mraidView.getInitialContainerOffsetX();
        resizedView.initialOffsetY = mraidView.getInitialContainerOffsetY();

        FrameLayout contentView = (FrameLayout) mraidView.getRootView().findViewById(android.R.id.content);

        RelativeLayout.LayoutParams layoutParams = computeBounds(resizeProperties, resizedView, mraidView.getDensity(), contentView);

        // Checked before the view tree is touched, so a refused resize leaves the layout as it
        // was.
        if (resizeProperties.isAllowOffscrean() == false &&
                (resizedView.resizedWidth > contentView.getWidth() || resizedView.resizedHeight > contentView.getHeight())) {
            throw new ResizeException("Resize params exceed maxSize bounds.");
        }

        // Pixel size before resizing, restored by closeResize.
        resizedView.beforeResizeParams = new ViewGroup.LayoutParams(mraidView.getWidth(), mraidView.getHeight());
        ViewGroup container = (ViewGroup) mraidView.getParent();

        // Find index for maintain same index in Resized FrameLayout
        int count = container.getChildCount();
        // Falls back to the end of the child list if the ad is not a direct child of its parent.
        int index = count;
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);
            if (child == mraidView) {
                index = i;
                break;
            }
        }
        resizedView.indexOfMraidView = index;
        resizedView.setId(PLACEHOLDER_ID);
        // Placeholder with same params as a current MRAID view
        ViewGroup.LayoutParams placeHolderLayoutParams = new ViewGroup.LayoutParams(mraidView.getWidth(), mraidView.getHeight());
        // The placeholder goes in at the ad's index before the ad is removed, so the parent keeps
        // a same-sized slot and the other children keep their order.
        container.addView(resizedView, index, placeHolderLayoutParams);
        container.removeView(mraidView);

        RelativeLayout background = new RelativeLayout(mraidView.getContext());
        FrameLayout.LayoutParams backgroundParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        resizedView.resizedAdContainer = background;
        background.setId(BACKGROUND_ID);
        background.setPadding(0, 0, 0, 0);


        // Gives the ad the computed size and margins it will have inside the RelativeLayout
        // overlay.
        mraidView.setLayoutParams(layoutParams);

        background.addView(mraidView);

        resizedView.defaultCloseArea = resizedView.createCloseRegion(resizeProperties);
        background.addView(resizedView.defaultCloseArea);

        // Place the resized ad container into the content view
        contentView.addView(background, backgroundParams);

        mraidView.requestLayout();

        notifyResize(resizedView);

        return resizedView;

    }

    /**
     * Builds the ad's layout params from the computed bounds. When off-screen placement is
     * disallowed, it shifts the ad left or up just enough to fit, clamps at zero and writes the
     * corrected offsets back to the fields.
     */
    private RelativeLayout.LayoutParams getViewsLayoutPosition(ResizeProperties resizeProperties, int maxWidth, int maxHeight) {

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(resizedWidth, resizedHeight);

        if (resizeProperties.isAllowOffscrean()) {
            rl.topMargin = offsetY;
            rl.leftMargin = offsetX;

        } else {
            // E.g. maxWidth 1080, offsetX 900, resizedWidth 400: the correction is -220, so
            // offsetX becomes 680 and the right edge meets the content edge.
            int offsetCorrectionRight = maxWidth - (offsetX + resizedWidth);
            if (offsetCorrectionRight < 0) {
                offsetX += offsetCorrectionRight;
            }
            // Clamping after the shift keeps the left edge on screen even when the ad is wider
            // than the content; the right side then overflows.
            if (offsetX < 0) {
                offsetX = 0;
            }
            int offsetCorrectionBottom = maxHeight - (offsetY + resizedHeight);
            if (offsetCorrectionBottom < 0) {
                offsetY += offsetCorrectionBottom;
            }
            if (offsetY < 0) {
                offsetY = 0;
            }
            rl.topMargin = offsetY;
            rl.leftMargin = offsetX;
        }
        return rl;
    }

    /**
     * Builds a container with the ad's exact size and margins so the close button's position rules
     * are relative to the ad, not the screen.
     */
    private View createCloseRegion(ResizeProperties resizeProperties) {
        RelativeLayout containerRelLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(resizedWidth, resizedHeight);
        rl.topMargin = offsetY;
        rl.leftMargin = offsetX;
        containerRelLayout.setLayoutParams(rl);

        FullscreenCloseButton closeRegion = new FullscreenCloseButton(getContext(), false);
        // Relies on the button already having layout params after construction, and copies their
        // width and height.
        RelativeLayout.LayoutParams crparams = new RelativeLayout.LayoutParams(closeRegion.getLayoutParams().width,
                closeRegion.getLayoutParams().height);
        closeRegion.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the close button undoes the resize through closeResize.
                closeResize();
            }
        });

        switch(resizeProperties.getCustomClosePosition()) {
            case BOTTOM_CENTER:
                crparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                crparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                break;

            case BOTTOM_LEFT:
                crparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                crparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                break;

            case BOTTOM_RIGHT:
                crparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                crparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                break;

            case CENTER:
                crparams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                break;

            case TOP_CENTER:
                crparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                crparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                break;

            case TOP_LEFT:
                crparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                crparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                break;

            case TOP_RIGHT:
                crparams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                crparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                break;

            // Any other position adds no rules, so RelativeLayout places the button at the
            // container's top-left corner.
            default:
                break;
        }
        containerRelLayout.addView(closeRegion, crparams);
        return containerRelLayout;
    }

    @Override
    public void onOrientationChanged(int orientation) throws ResizeException {
        // Reapplies the same properties, from the ad's default position.
        resize(resizeProperties);
        LOGGER.d("resize: onOrientationChanged " + mraidView.getInitialContainerOffsetY());
    }

}
