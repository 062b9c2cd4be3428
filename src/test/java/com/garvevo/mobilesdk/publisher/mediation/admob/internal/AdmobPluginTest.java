/*
 * Tests the Admob mediation plugin through MediationHost. Each test sets an ad-unit id and a
 * failLoad flag, loads a delivery for ADMOB, and checks the view events the host recorded, the
 * reporter lines read back from ShadowLog, and the headers applied to the view. A banner must
 * report expand on click and close once simulated time passes, and an interstitial must report
 * dismiss. Building without a configuration or unit id must fail with a message, and failLoad must
 * turn every placement type into a single fail event.
 */
package com.garvevo.mobilesdk.publisher.mediation.admob.internal;

import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.reports;
import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.userCloses;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.mediation.MediationHost;
import com.garvevo.mobilesdk.publisher.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmobPluginTest {

    /**
     * The Admob configuration is attached before load because the plugin reads it while building,
     * as the refusal test shows.
     */
    private static MediationHost host(PlacementType placementType, boolean failLoad) {
        MediationHost host = new MediationHost(placementType);
        AdmobConfiguration admob = new AdmobConfiguration();
        admob.setAdUnitId("unit");
        admob.setFailLoad(failLoad);
        host.configuration.setAdmobConfiguration(admob);
        host.load(new AdmobPlugin(new AdViewFactory()), MediationPartnerId.ADMOB);
        return host;
    }

    @Test
    public void bannerLoadsAndReportsExpandAndClose() {
        MediationHost host = host(PlacementType.INLINE, false);
        assertEquals(asList("load"), host.events);
        assertEquals(asList("Admob impression, delivery d1", "Admob view, delivery d1"), reports());
        // Both 30 and fade come from the X-Refresh-Interval and X-Animation-Type headers that
        // MediationHost.ad puts on the delivery.
        assertEquals(30, (int) host.adView.getRefreshInterval());
        assertEquals("fade", host.adView.getAdAnimation().getType());

        ((View) host.adView).performClick();
        assertEquals(asList("load", "expand"), host.events);
        // userCloses advances the main looper by 3 s, after which the expanded banner is expected
        // to have closed.
        userCloses();
        assertEquals(asList("load", "expand", "close"), host.events);
    }

    @Test
    public void interstitialShowsAndReportsDismiss() {
        MediationHost host = host(PlacementType.INTERSTITIAL, false);
        assertEquals(asList("load"), host.events);
        assertEquals(asList("Admob impression, delivery d1", "Admob view, delivery d1"), reports());
        userCloses();
        assertEquals(asList("load", "dismiss"), host.events);
    }

    @Test
    public void refusesMissingConfigurationOrUnitIdAndFailLoadFails() {
        MediationHost host = new MediationHost(PlacementType.INLINE);
        AdmobPlugin plugin = new AdmobPlugin(new AdViewFactory());
        // Only build is called here, so failure holds the plugin's error and no view is loaded.
        host.build(plugin, MediationHost.ad(MediationPartnerId.ADMOB), null);
        assertEquals("There is no Admob Configuration available.", host.failure.getMessage());
        host.configuration.setAdmobConfiguration(new AdmobConfiguration());
        host.build(plugin, MediationHost.ad(MediationPartnerId.ADMOB), null);
        assertEquals("There is no ad-unit-id defined for Admob ads.", host.failure.getMessage());

        for (PlacementType placementType : PlacementType.values()) {
            // Each placement gets a fresh host, so its event list holds only that load's outcome.
            assertEquals(asList("fail"), host(placementType, true).events);
        }
    }
}
