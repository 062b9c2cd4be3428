/*
 * Tests the Millennial mediation plugin through MediationHost with an APID, an ad type and a
 * failLoad flag. Banner tests check load, the reporter lines and expand on click, and check that
 * refreshing with a new delivery loads and reports again. The interstitial test fakes the task
 * list so that the partner's overlay activity is on top. It then puts the host activity back on
 * top and waits for dismiss, which depends on the sampling of the top activity. Building without a
 * configuration, APID or ad type must fail with the matching message.
 */
package com.garvevo.mobilesdk.publisher.mediation.millennial.internal;

import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.await;
import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.reports;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;

import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactory;
import com.garvevo.mobilesdk.publisher.mediation.MediationHost;
import com.garvevo.mobilesdk.publisher.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MillennialPluginTest {

    /**
     * Either argument may be null, which builds the incomplete configurations the refusal test
     * needs.
     */
    private static MillennialConfiguration millennial(String apid, String adType) {
        MillennialConfiguration millennial = new MillennialConfiguration();
        millennial.setApid(apid);
        millennial.setAdType(adType);
        return millennial;
    }

    private static MediationHost host(PlacementType placementType, boolean failLoad) {
        MediationHost host = new MediationHost(placementType);
        // The configuration is attached before load, because load builds the plugin view right
        // away.
        host.configuration.setMillennialConfiguration(millennial("28911", "MMBannerAdTop"));
        host.configuration.getMillennialConfiguration().setFailLoad(failLoad);
        host.load(new MillennialPlugin(new AdViewFactory()), MediationPartnerId.MILLENNIAL);
        return host;
    }

    @Test
    public void bannerLoadsAndReportsExpand() {
        MediationHost host = host(PlacementType.INLINE, false);
        assertEquals(asList("load"), host.events);
        assertEquals(asList("Millennial impression, delivery d1", "Millennial view, delivery d1"), reports());

        ((View) host.adView).performClick();
        assertEquals(asList("load", "expand"), host.events);
    }

    @Test
    public void refreshedBannerLoadsAndReportsAgain() {
        MediationHost host = host(PlacementType.INLINE, false);
        // A second delivery for the same partner, which the view is expected to load and report on
        // its own.
        host.adView.refresh(MediationHost.ad(MediationPartnerId.MILLENNIAL));
        MediationHost.idle();
        assertEquals(asList("load", "load"), host.events);
        // Each load logs an impression and a view, so two loads give 4 reports.
        assertEquals(4, reports().size());
    }

    @Test
    public void interstitialLoadsAndIsDismissedWhenItsOverlayLeaves() throws Exception {
        // Android's part: the overlay activity is on top of the task, then it leaves.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        // The task list is faked before load, so the first sample after the interstitial shows
        // already finds the overlay on top.
        top.topActivity = new ComponentName("com.millennialmedia.android",
                "com.millennialmedia.android.MMAdViewOverlayActivity");
        MediationHost host = new MediationHost(PlacementType.INTERSTITIAL);
        shadowOf((ActivityManager) host.activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(top));
        host.configuration.setMillennialConfiguration(millennial("28911", "MMBannerAdTop"));
        host.load(new MillennialPlugin(new AdViewFactory()), MediationPartnerId.MILLENNIAL);
        assertEquals(asList("load"), host.events);
        assertEquals(asList("Millennial impression, delivery d1", "Millennial view, delivery d1"), reports());

        // The finish reporter samples the top activity every 500 ms.
        Thread.sleep(1200);
        // 1200 ms covers two samples with the overlay still on top, so no dismiss may be recorded
        // yet.
        assertEquals(asList("load"), host.events);
        // Putting the host activity on top stands for the overlay leaving, after which dismiss is
        // expected.
        top.topActivity = host.activity.getComponentName();
        // await idles the main looper between polls, so a dismiss posted to it also runs.
        await(() -> host.events.contains("dismiss"));
        assertEquals(asList("load", "dismiss"), host.events);
    }

    @Test
    public void refusesMissingConfigurationApidOrAdTypeAndFailLoadFails() {
        MediationHost host = new MediationHost(PlacementType.INLINE);
        MillennialPlugin plugin = new MillennialPlugin(new AdViewFactory());
        host.build(plugin, MediationHost.ad(MediationPartnerId.MILLENNIAL), null);
        assertEquals("There is no Millenial Configuration available.", host.failure.getMessage());
        // Each build swaps in a new incomplete configuration, so only the field named in the
        // expected message is missing.
        host.configuration.setMillennialConfiguration(millennial(null, "MMBannerAdTop"));
        host.build(plugin, MediationHost.ad(MediationPartnerId.MILLENNIAL), null);
        assertEquals("There is no APID provided for the Millenial ad configuration.", host.failure.getMessage());
        host.configuration.setMillennialConfiguration(millennial("28911", null));
        host.build(plugin, MediationHost.ad(MediationPartnerId.MILLENNIAL), null);
        assertEquals("There is no AdType provided for the Millenial ad configuration.", host.failure.getMessage());

        for (PlacementType placementType : PlacementType.values()) {
            assertEquals(asList("fail"), host(placementType, true).events);
        }
    }
}
