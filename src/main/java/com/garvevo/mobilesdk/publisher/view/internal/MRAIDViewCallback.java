/*
 * Declares the calls through which MRAID components reach back into the view hosting an ad.
 * Through it they can push JavaScript into that view or expose Java objects to it, query its
 * state, visibility and underlying View, and ask it to open a URL, expand, resize, close, show,
 * hide, play video or report an error. It only declares these calls and has no state of its own.
 */
package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.View;

import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;
import com.garvevo.mobilesdk.publisher.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.publisher.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.publisher.view.video.MRAIDVideoPlayer;

/**
 * Interface that allows MRAID components communicate back with the MRAID view.
 */
public interface MRAIDViewCallback {

    void addJavascriptInterface(Object object, String name);

    void injectJavaScript(String script);

    void open(String url);

    String getViewState();

    void expand(Controller.Dimensions dims, String url, ExpandProperties eProperties, AdType adType);

    void close();

    boolean isMRAIDViewVisible();

    /**
     * Two resize entry points exist: resizeORMMA takes a bare width and height, while resizeMRAID2
     * takes a full ResizeProperties object.
     */
    void resizeORMMA(int width, int height);

    void onError(String observer);

    View getView();

    void playVideo(String uri, MRAIDVideoPlayer.VideoPlaybackProperties videoProperties);

    void resizeMRAID2(ResizeProperties resizeProperties);

    void onUseCustomCloseFired(boolean useCustomClose);
    
    void show();
    
    void hide();
}
