/*
 * Tests the Vdopia mediation plugin through MediationHost with a key and a failLoad flag. It also
 * drives the partner library's static VDO.noFill switch to simulate an empty answer. The banner's
 * load is awaited because it is not recorded when load returns; expand and close then follow a
 * click on the partner child and simulated time. The interstitial reports dismiss after
 * userCloses. Without fill, and with failLoad, every placement type must end in a single fail
 * event, and building without a configuration must fail with a message.
 */
package com.garvevo.mobilesdk.publisher.mediation.vdopia.internal;

import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.await;
import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.reports;
import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.userCloses;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.mediation.MediationHost;
import com.garvevo.mobilesdk.publisher.mediation.vdopia.VdopiaConfiguration;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.vdopia.client.android.VDO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VdopiaPluginTest {

    private static MediationHost host(PlacementType placementType, boolean failLoad) {
        MediationHost host = new MediationHost(placementType);
        host.configuration.setVdopiaConfiguration(new VdopiaConfiguration());
        host.configuration.getVdopiaConfiguration().setVdopiaKey("key");
        host.configuration.getVdopiaConfiguration().setFailLoad(failLoad);
        host.load(new VdopiaPlugin(new AdViewFactory()), MediationPartnerId.VDOPIA);
        return host;
    }

    @Test
    public void bannerLoadsAndReportsExpandAndClose() throws Exception {
        MediationHost host = host(PlacementType.INLINE, false);
        // The banner's load arrives after load returns, unlike the interstitial's, so only this
        // test polls for it.
        await(() -> !host.events.isEmpty());
        assertEquals(asList("load"), host.events);
        assertEquals(asList("Vdopia impression, delivery d1", "Vdopia view, delivery d1"), reports());

        ((ViewGroup) host.adView).getChildAt(0).performClick();
        assertEquals(asList("load", "expand"), host.events);
        userCloses();
        assertEquals(asList("load", "expand", "close"), host.events);
    }

    @Test
    public void interstitialShowsAndReportsDismiss() {
        MediationHost host = host(PlacementType.INTERSTITIAL, false);
        assertEquals(asList("load"), host.events);
        assertEquals(asList("Vdopia impression, delivery d1", "Vdopia view, delivery d1"), reports());
        userCloses();
        assertEquals(asList("load", "dismiss"), host.events);
    }

    @Test
    public void withoutFillBannerAndInterstitialFail() throws Exception {
        // Lets time pass, so the banner is laid out before the partner answers from its thread.
        VDO.noFill = true;
        for (PlacementType placementType : PlacementType.values()) {
            MediationHost host = host(placementType, false);
            // Unlike await, each round also advances the main looper's clock by 50 ms, for up to
            // 100 rounds (5 s), so delayed layout work runs between checks.
            for (int i = 0; i < 100 && host.events.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(asList("fail"), host.events);
        }
    }

    /**
     * noFill is static, so it is reset after each test. Otherwise, tests that run after the
     * no-fill test would still get no ad.
     */
    @After
    public void fill() {
        VDO.noFill = false;
    }

    @Test
    public void refusesMissingConfigurationAndFailLoadFails() {
        MediationHost host = new MediationHost(PlacementType.INLINE);
        host.build(new VdopiaPlugin(new AdViewFactory()), MediationHost.ad(MediationPartnerId.VDOPIA), null);
        assertEquals("There is no Vdopia Configuration available.", host.failure.getMessage());

        // Every placement type gets a fresh host with failLoad set, and each must record only one
        // fail.
        for (PlacementType placementType : PlacementType.values()) {
            assertEquals(asList("fail"), host(placementType, true).events);
        }
    }
}
