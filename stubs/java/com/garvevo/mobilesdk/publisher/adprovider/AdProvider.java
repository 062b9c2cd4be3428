/*
 * Stand-in for the ad SDK core's ad provider (the ad serving core is not part of this project).
 * Only its callback exists: the plugins hand it the view they built, the reason they could not
 * build one, or the previous ad to keep.
 */
package com.garvevo.mobilesdk.publisher.adprovider;

import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

public class AdProvider {

    public interface OnAdCallback {
        void onAdViewBuilt(AdView adView);

        void onAdViewFailed(AdViewFactoryException exception);

        void onKeep(Ad ad);
    }
}
