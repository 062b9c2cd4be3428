package com.garvevo.mobilesdk.publisher.view.internal;

import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.model.AdAnimation;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.AdStatus;
import com.garvevo.mobilesdk.publisher.model.internal.AdType;

/**
 * An ad view as the ad container drives it. Implementations are Android views or wrap a partner's
 * full-screen ad.
 */
public interface AdView {

    void refresh(Ad mediationConfig);

    AdType getAdType();

    Ad getMediationConfig();

    boolean canStop();

    AdAnimation getAdAnimation();

    AdStatus getAdStatus();

    AdViewCallback getAdViewCallback();

    Integer getRefreshInterval();

    boolean isViewable();

    /**
     * Starts loading the ad; the outcome is told to the {@link AdViewCallback}.
     */
    void loadContent(int containerHashcode);

    /**
     * Receives the layout the view was added to. onRemovedFromAdContainer is the call made when
     * the container drops it.
     */
    void onAddedToParent(ViewGroup parent);

    void setAdViewCallback(AdViewCallback adViewCallback);

    void setViewable(boolean viewable);

    void setExpandingEnabled(boolean expandingEnabled);

    void setClickingEnabled(boolean clickingEnabled);

    void onContainerPositionChanged(int x, int y, int width, int height);

    void dismiss();

    void onRemovedFromAdContainer();
}
