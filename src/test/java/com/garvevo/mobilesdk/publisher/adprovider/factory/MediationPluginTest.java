/*
 * Checks when mediation keeps the previous ad instead of building a new view. It uses a host from
 * the mediation test package that is configured for two partners. Builds run in order on one host,
 * and each step depends on the one before. Keeping needs the same partner as before and a
 * successful previous display, and the second partner's plugin builds anew even then.
 */
package com.garvevo.mobilesdk.publisher.adprovider.factory;

import static com.garvevo.mobilesdk.publisher.mediation.MediationHost.ad;
import static com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus.DISPLAY_SUCCESS;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.garvevo.mobilesdk.publisher.mediation.MediationHost;
import com.garvevo.mobilesdk.publisher.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.admob.internal.AdmobPlugin;
import com.garvevo.mobilesdk.publisher.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.publisher.mediation.greystripe.internal.GreystripePlugin;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationPluginTest {

    @Test
    public void keepsThePreviousAdOfTheSamePartnerOnlyWhenItDisplayedSuccessfully() {
        // Both partners get configuration, so either plugin can build a view.
        MediationHost host = new MediationHost(PlacementType.INLINE);
        AdmobConfiguration admob = new AdmobConfiguration();
        admob.setAdUnitId("unit");
        host.configuration.setAdmobConfiguration(admob);
        GreystripeConfiguration greystripe = new GreystripeConfiguration();
        greystripe.setApplicationId("app");
        host.configuration.setGreystripeConfiguration(greystripe);
        AdViewFactory factory = new AdViewFactory();
        // Both plugins share one factory.
        AdmobPlugin admobPlugin = new AdmobPlugin(factory);
        GreystripePlugin greystripePlugin = new GreystripePlugin(factory);

        // the first ad of a partner is built
        host.build(admobPlugin, ad(MediationPartnerId.ADMOB), DISPLAY_SUCCESS);
        assertNotNull(host.adView);
        // the same partner again after a successful display: kept
        Ad next = ad(MediationPartnerId.ADMOB);
        host.build(admobPlugin, next, DISPLAY_SUCCESS);
        // A null adView with kept set to the new ad shows the previous view was reused rather than
        // built.
        assertNull(host.adView);
        assertSame(next, host.kept);
        // the same partner after a display that did not succeed: built anew
        host.build(admobPlugin, ad(MediationPartnerId.ADMOB), null);
        assertNotNull(host.adView);
        // another partner: built
        host.build(greystripePlugin, ad(MediationPartnerId.GREYSTRIPE), DISPLAY_SUCCESS);
        assertNotNull(host.adView);
        // a partner that does not allow keeping: built again
        host.build(greystripePlugin, ad(MediationPartnerId.GREYSTRIPE), DISPLAY_SUCCESS);
        assertNotNull(host.adView);
    }
}
