/*
 * Resizes an MRAID view in place to a given pixel width and height, without moving it to another
 * parent, and restores its earlier size on close. A static resize call checks the size against the
 * view's maximum and stores a copy of the pre-resize size. It then changes the view's own layout
 * params and reports the RESIZED state to the ad's script and the view. closeResize reverses these
 * steps and reports DEFAULT.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;

/**
 * Resizes MRAID view according to width and height given. ORMMA specific.
 */
public class ResizedORMMAView implements Resizable {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(ResizedORMMAView.class);

    private MRAIDView mraidView;
    private ViewGroup.LayoutParams beforeResizingParams;

    private ResizedORMMAView(MRAIDView mraidView) {
        this.mraidView = mraidView;
    }

    /**
     * Resizes MRAID view, using its current size as the size before resizing
     *
     * @param width
     * @param height
     * @param mraidView
     * @return
     * @throws ResizeException
     */
    public static ResizedORMMAView resize(int width, int height, MRAIDView mraidView) throws ResizeException {

        // Uses the view's current laid-out size as the size to restore on close.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mraidView.getWidth
                (), mraidView.getHeight());
        return ResizedORMMAView.resize(width, height, mraidView, layoutParams);
    }

    /**
     * Resizes MRAID view to the given width and height
     *
     * @param width
     * @param height
     * @param mraidView
     * @param beforeResizingParams
     * @return
     * @throws ResizeException
     */
    public static ResizedORMMAView resize(int width, int height, MRAIDView mraidView,
                                          ViewGroup.LayoutParams beforeResizingParams) throws ResizeException {

        ResizedORMMAView resizedOrmmaView = new ResizedORMMAView(mraidView);
        // Checked before anything changes, so a refused resize leaves the view as it was; a width
        // or height equal to the maximum is allowed.
        Controller.Dimensions screenDims = mraidView.getMaxSize();
        if (width > screenDims.width || height > screenDims.height) {
            throw new ResizeException("Resize params exceed maxSize bounds.");
        }
        // Scrollbars are on while resized and turned off again in closeResize.
        mraidView.setScrollbarsEnabled(true);

        // Copied so later changes to the caller's params object do not change the size restored on
        // close.
        resizedOrmmaView.beforeResizingParams = new ViewGroup.LayoutParams(beforeResizingParams.width, beforeResizingParams.height);
        // The view's existing params object is changed in place and set again so the new size
        // takes effect.
        ViewGroup.LayoutParams params = mraidView.getLayoutParams();
        params.height = height;
        params.width = width;
        mraidView.setLayoutParams(params);


        Controller.Dimensions resizedDim = new Controller.Dimensions();
        resizedDim.width = width;
        resizedDim.height = height;

        resizedOrmmaView.mraidView.setAfterResizeParams(resizedDim);

        JSBridgeInjectionBuilder builder = resizedOrmmaView.mraidView.getJsBridgeInjectionBuilderFactory()
                .createJsBridgeInjectionBuilder();
        SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
        String script = builder.appendState(ViewState.RESIZED)
                .appendSize(
                        sizeUnitFactory.getNewSizeUnit(width, SizeUnitType.PIXEL),
                        sizeUnitFactory.getNewSizeUnit(height, SizeUnitType.PIXEL)
                )
                .buildInjectionString();

        mraidView.injectJavaScriptIntoWebView(script);
        mraidView.requestLayout();

        // The flag passed here and in closeResize is true, whereas ResizedMRAID2View passes false.
        mraidView.notifyResize(width, height, true);
        mraidView.setViewState(ViewState.RESIZED);

        return resizedOrmmaView;
    }

    @Override
    public View getMraidView() {
        return mraidView;
    }

    @Override
    public ViewGroup.LayoutParams closeResize() {
        // Reverses resize in the same order: scrollbars off, original size, then the DEFAULT state
        // to the script and the view.
        mraidView.setScrollbarsEnabled(false);
        mraidView.resetLayout(beforeResizingParams.width, beforeResizingParams.height);

        JSBridgeInjectionBuilder builder = mraidView.getJsBridgeInjectionBuilderFactory()
                .createJsBridgeInjectionBuilder();
        SizeUnitFactory sizeUnitFactory = SizeUnitFactory.getInstance();
        String script = builder.appendState(ViewState.DEFAULT)
                .appendSize(
                        sizeUnitFactory.getNewSizeUnit(beforeResizingParams.width, SizeUnitType.PIXEL),
                        sizeUnitFactory.getNewSizeUnit(beforeResizingParams.height, SizeUnitType.PIXEL)
                )
                .buildInjectionString();
        mraidView.injectJavaScriptIntoWebView(script);
        mraidView.setVisibility(View.VISIBLE);
        // Writes the saved size into the current params directly as well as through resetLayout,
        // before laying out again.
        mraidView.getLayoutParams().height = beforeResizingParams.height;
        mraidView.getLayoutParams().width = beforeResizingParams.width;

        mraidView.requestLayout();
        mraidView.notifyResize(beforeResizingParams.width, beforeResizingParams.height, true);
        mraidView.setViewState(ViewState.DEFAULT);

        return beforeResizingParams;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        /* nothing to do */
    }
}
