/*
 * Holds one process-wide Vdopia SDK setup: the first init call initializes the SDK with the
 * configured key and installs a single proxy as the SDK's listener. Ad objects register their own
 * listeners here, and the proxy forwards each SDK event to all of them, leaving each listener to
 * pick out its own ads. getInstance throws until init has run, and destroy drops the instance so
 * the next init builds a new one.
 */
package com.garvevo.mobilesdk.publisher.mediation.vdopia.internal;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.mediation.vdopia.VdopiaConfiguration;
import com.vdopia.client.android.VDO;
import com.vdopia.client.android.VDOAdObject;
import com.vdopia.client.android.VDOBannerView;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VdopiaKernel {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(VdopiaKernel.class);
    /**
     * Static and shared by every ad; isInitialized reports whether it is set.
     */
    private static VdopiaKernel INSTANCE;

    private Set<VDO.AdEventListener> listeners;

    /**
     * proxy is assigned by its field initializer before this body runs, so the SDK receives a
     * non-null listener here.
     */
    private VdopiaKernel(Context context, VdopiaConfiguration config){
        VDO.initialize(config.getVdopiaKey(), context);
        VDO.setListener(proxy);
        // A copy-on-write set keeps one entry per listener and lets dispatch iterate a snapshot,
        // so a listener that removes itself during a callback does not disturb the loop.
        listeners = new CopyOnWriteArraySet<>();
    }

    /**
     * Only the first call builds the kernel; later calls with another context or configuration
     * change nothing.
     */
    public static void init(Context context, VdopiaConfiguration config){
        // FIXME We have no way to deal with when the provided configuration changes!
        if(VdopiaKernel.INSTANCE == null){
            VdopiaKernel.INSTANCE = new VdopiaKernel(context,config);
        }
    }

    /**
     * Dereferences INSTANCE, so init must have run; afterwards isInitialized returns false and the
     * next init calls VDO.initialize again.
     */
    public static void destroy(){
        INSTANCE.listeners.clear();
        INSTANCE = null;
    }

    public static boolean isInitialized(){
        return INSTANCE != null;
    }

    public static VdopiaKernel getInstance(){
        if(VdopiaKernel.INSTANCE == null){
            throw new IllegalStateException("VdopiaKernel has not been initialized.");
        }
        return VdopiaKernel.INSTANCE;
    }

    public void registerAdEventListener(VDO.AdEventListener listener){
        // TODO Multi-casting may not be the best idea, as the AdEventListener is on the Application level.
        // TODO Or we could switch to per-instance listening using Mediation partner hooks.
        LOGGER.d("registerAdEventListener");
        // Set semantics: registering the same listener twice keeps one entry, so a single removal
        // fully unregisters it.
        this.listeners.add(listener);
    }

    public void removeAdEventListener(VDO.AdEventListener listener){
        // TODO Multi-casting may not be the best idea, as the AdEventListener is on the Application level.
        // TODO Or we could switch to per-instance listening using Mediation partner hooks.
        LOGGER.d("removeAdEventListener");
        // Removing a listener that is not registered has no effect.
        this.listeners.remove(listener);
    }

    /**
     * The only listener handed to the SDK; each method logs the event, then passes the same object
     * to every registered listener in registration order. With no listeners the event is only
     * logged.
     */
    private VDO.AdEventListener proxy = new VDO.AdEventListener() {
        @Override
        public void playedPreApp(VDOAdObject ad) {
            LOGGER.d("playedPreApp");
            if(!listeners.isEmpty()) {

                for(VDO.AdEventListener listen : listeners) {

                    listen.playedPreApp(ad);
                }
            }
        }

        @Override
        public void playedInApp(VDOAdObject ad){
            LOGGER.d("playedInApp");
            if(!listeners.isEmpty()) {
                for(VDO.AdEventListener listen : listeners) {
                    listen.playedInApp(ad);
                }
            }

        }

        @Override
        public void noPreApp(VDOAdObject ad){
            LOGGER.d("noPreApp");
            if(!listeners.isEmpty()) {
                for(VDO.AdEventListener listen : listeners) {
                    listen.noPreApp(ad);
                }
            }
        }

        @Override
        public void noInApp(VDOAdObject ad){
            LOGGER.d("noInApp");
            if(!listeners.isEmpty()) {
                // Receivers may unregister from inside this call, as the interstitial does on
                // failure; the loop still visits the snapshot taken when iteration began.
                for(VDO.AdEventListener listen : listeners) {
                    listen.noInApp(ad);
                }
            }
        }

        @Override
        public void noBanner(VDOBannerView bv){
            // The listener count is logged for banner events so missed deliveries can be traced.
            LOGGER.d("noBanner; listeners: " + listeners.size());
            if(!listeners.isEmpty()) {
                for(VDO.AdEventListener listen : listeners) {
                    listen.noBanner(bv);
                }
            }
        }

        @Override
        public void interstitialWillShow(VDOAdObject ad){
            LOGGER.d("interstitialWillShow");
            if(!listeners.isEmpty()) {
                for(VDO.AdEventListener listen : listeners) {
                    listen.interstitialWillShow(ad);
                }
            }

        }

        @Override
        public void interstitialDidDismiss(VDOAdObject ad){
            LOGGER.d("interstitialDidDismiss");
            if(!listeners.isEmpty()) {
                for(VDO.AdEventListener listen : listeners) {
                    listen.interstitialDidDismiss(ad);
                }
            }
        }

        @Override
        public void displayedBanner(VDOBannerView bv) {
            LOGGER.d("displayedBanner; listeners: " + listeners.size());
            if(!listeners.isEmpty()) {
                for(VDO.AdEventListener listen : listeners) {
                    listen.displayedBanner(bv);
                }
            }
        }

        @Override
        public void bannerTapStarted(VDOBannerView bv){
            LOGGER.d("bannerTapStarted");
            if(!listeners.isEmpty()) {
                for(VDO.AdEventListener listen : listeners) {
                    listen.bannerTapStarted(bv);
                }
            }
        }

        @Override
        public void bannerTapEnded(VDOBannerView bv){
            LOGGER.d("bannerTapEnded");
            if(!listeners.isEmpty()) {
                for(VDO.AdEventListener listen : listeners) {
                    listen.bannerTapEnded(bv);
                }
            }
        }};
}
