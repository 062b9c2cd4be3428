/*
 * Tests the Greystripe mediation plugin through MediationHost with an application id and a
 * failLoad flag. Banners are checked for load, for the two reporter lines, and for
 * setClickingEnabled gating taps that reach the partner's child view. The interstitial case and
 * the failing cases poll with MediationHost.await, because their events are not yet recorded when
 * load returns. Building without a configuration or application id must fail with a message.
 */
package com.garvevo.mobilesdk.publisher.mediation.greystripe.internal;

import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.await;
import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.reports;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.mediation.MediationHost;
import com.garvevo.mobilesdk.publisher.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GreystripePluginTest {

    private static MediationHost host(PlacementType placementType, boolean failLoad) {
        MediationHost host = new MediationHost(placementType);
        GreystripeConfiguration greystripe = new GreystripeConfiguration();
        greystripe.setApplicationId("app");
        greystripe.setFailLoad(failLoad);
        host.configuration.setGreystripeConfiguration(greystripe);
        host.load(new GreystripePlugin(new AdViewFactory()), MediationPartnerId.GREYSTRIPE);
        return host;
    }

    @Test
    public void bannerLoads() {
        MediationHost host = host(PlacementType.INLINE, false);
        assertEquals(asList("load"), host.events);
        assertEquals(asList("Greystripe impression, delivery d1", "Greystripe view, delivery d1"), reports());
    }

    @Test
    public void bannerBlocksTapsWhileClickingIsDisabled() {
        AdView adView = host(PlacementType.INLINE, false).adView;
        // The partner's own view is the ad view's first child. Taps go to it directly, so the
        // listener counts only those that get through.
        View partner = ((ViewGroup) adView).getChildAt(0);
        List<String> clicks = new ArrayList<>();
        partner.setOnClickListener(v -> clicks.add("click"));
        adView.setClickingEnabled(false);
        tap(partner);
        adView.setClickingEnabled(true);
        tap(partner);
        // Exactly one click is expected: the first tap, made while clicking was disabled, must not
        // reach the listener.
        assertEquals(1, clicks.size());
    }

    /**
     * Android delivers the click for an ACTION_UP through a posted runnable. The main looper is
     * therefore idled after the DOWN and UP at (1,1) so that the click runs.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        MediationHost.idle();
    }

    @Test
    public void interstitialLoadsOnceTheAdIsReady() throws Exception {
        MediationHost host = host(PlacementType.INTERSTITIAL, false);
        // The interstitial's reports are logged after load returns, so this polls until both lines
        // exist, for at most 8 s.
        await(() -> reports().size() == 2);
        assertEquals(asList("load"), host.events);
        assertEquals(asList("Greystripe impression, delivery d1", "Greystripe view, delivery d1"), reports());
    }

    @Test
    public void refusesMissingConfigurationOrApplicationIdAndFailLoadFails() throws Exception {
        MediationHost host = new MediationHost(PlacementType.INLINE);
        GreystripePlugin plugin = new GreystripePlugin(new AdViewFactory());
        host.build(plugin, MediationHost.ad(MediationPartnerId.GREYSTRIPE), null);
        assertEquals("There is no Greystripe Configuration available.", host.failure.getMessage());
        host.configuration.setGreystripeConfiguration(new GreystripeConfiguration());
        host.build(plugin, MediationHost.ad(MediationPartnerId.GREYSTRIPE), null);
        assertEquals("There is no application id defined for the Greystripe ads.", host.failure.getMessage());

        for (PlacementType placementType : PlacementType.values()) {
            List<String> events = host(placementType, true).events;
            // await gives up after 8 s even with no event. The assert below then fails on the
            // empty list.
            await(() -> !events.isEmpty());
            assertEquals(asList("fail"), events);
        }
    }
}
