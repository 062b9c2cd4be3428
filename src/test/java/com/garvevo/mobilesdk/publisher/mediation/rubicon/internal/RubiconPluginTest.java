/*
 * Tests the Rubicon mediation plugin, which refuses interstitial placements, through MediationHost
 * with a configuration wrapping an MBSAdRequest. The banner's partner view is the ad view's first
 * child. The tests check its 50 dip height, expand on click and close after simulated time, and
 * that loading again after close or refreshing with another delivery adds one more load. Building
 * without a configuration, or for an interstitial, must fail with a message, and failLoad must
 * give one fail event.
 */
package com.garvevo.mobilesdk.publisher.mediation.rubicon.internal;

import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.reports;
import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.userCloses;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.mediation.MediationHost;
import com.garvevo.mobilesdk.publisher.mediation.rubicon.RubiconConfiguration;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.mobsmith.sdk.MBSAdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RubiconPluginTest {

    private static MediationHost host(boolean failLoad) {
        MediationHost host = new MediationHost(PlacementType.INLINE);
        host.configuration.setRubiconConfiguration(new RubiconConfiguration(new MBSAdRequest()));
        host.configuration.getRubiconConfiguration().setFailLoad(failLoad);
        host.load(new RubiconPlugin(new AdViewFactory()), MediationPartnerId.RUBICON);
        return host;
    }

    @Test
    public void bannerLoadsFiftyDipHighAndReportsExpandAndClose() {
        MediationHost host = host(false);
        assertEquals(asList("load"), host.events);
        assertEquals(asList("Rubicon impression, delivery d1", "Rubicon view, delivery d1"), reports());
        View partnerView = ((ViewGroup) host.adView).getChildAt(0);
        float density = host.activity.getResources().getDisplayMetrics().density;
        // The expected height is 50 dip converted to pixels and truncated by the int cast; at
        // density 1.5 it would be 75.
        assertEquals((int) (50 * density), partnerView.getLayoutParams().height);

        partnerView.performClick();
        assertEquals(asList("load", "expand"), host.events);
        userCloses();
        assertEquals(asList("load", "expand", "close"), host.events);
    }

    @Test
    public void loadsAgainAfterItsFullScreenAdClosedOrAnotherBannerCameUp() {
        MediationHost host = host(false);
        ((ViewGroup) host.adView).getChildAt(0).performClick();
        userCloses();
        // Reloads the same view after its full-screen ad closed, passing 0 where MediationHost
        // passes the container's hash code.
        host.adView.loadContent(0);
        MediationHost.idle();
        assertEquals(asList("load", "expand", "close", "load"), host.events);
        // The reload must leave exactly one child in the ad view, not one per load.
        assertEquals(1, ((ViewGroup) host.adView).getChildCount());

        // A second banner loads on a new host whose events are not checked. The first view is then
        // refreshed and must still add one load to the first host's list.
        host(false);
        host.adView.refresh(MediationHost.ad(MediationPartnerId.RUBICON));
        MediationHost.idle();
        assertEquals(asList("load", "expand", "close", "load", "load"), host.events);
    }

    @Test
    public void refusesMissingConfigurationOrInterstitialAndFailLoadFails() {
        MediationHost host = new MediationHost(PlacementType.INTERSTITIAL);
        RubiconPlugin plugin = new RubiconPlugin(new AdViewFactory());
        host.build(plugin, MediationHost.ad(MediationPartnerId.RUBICON), null);
        assertEquals("There is no Rubicon Configuration available.", host.failure.getMessage());
        host.configuration.setRubiconConfiguration(new RubiconConfiguration(new MBSAdRequest()));
        host.build(plugin, MediationHost.ad(MediationPartnerId.RUBICON), null);
        assertEquals("The Rubicon SDK does not provide support for interstitial ads.", host.failure.getMessage());

        assertEquals(asList("fail"), host(true).events);
    }
}
