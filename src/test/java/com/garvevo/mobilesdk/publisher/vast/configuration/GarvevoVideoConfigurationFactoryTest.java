/*
 * Tests GarvevoVideoConfigurationFactory.createConfiguration, which reads the app's manifest
 * meta-data into a GarvevoVideoConfiguration and sets the SDK log level as a side effect.
 * Meta-data is injected by replacing the metaData bundle of the package info held by Robolectric's
 * package manager. One test sets every key and checks each value. The other checks that missing
 * meta-data falls back to the app label and defaults, that an unknown logging value turns logging
 * off, and that a non-integer network id leaves 0.
 */
package com.garvevo.mobilesdk.publisher.vast.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.publisher.vast.GarvevoVideoConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GarvevoVideoConfigurationFactoryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Changes the stored application info in place, so the factory's next lookup sees this bundle;
     * null removes all meta-data.
     */
    private void setMetaData(Bundle metaData) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
    }

    /**
     * The log level is global state in SDKLogger. Resetting it to V after each test stops one
     * test's level from leaking into the next, and the bare case below expects V.
     */
    @After
    public void resetLogLevel() {
        SDKLogger.setLogLevel(SDKLogLevel.V);
    }

    @Test
    public void readsTheManifestMetaData() {
        Bundle metaData = new Bundle();
        metaData.putString("garvevo-appname", "Rangliste Video");
        metaData.putString("garvevo-logging", "w");
        metaData.putString("garvevo-domain", "ads.example.org");
        metaData.putInt("garvevo-network-id", 12);
        metaData.putInt("garvevo-subnetwork-id", 34);
        metaData.putBoolean("garvevo-open-landing-pages-through-browser", false);
        setMetaData(metaData);

        GarvevoVideoConfiguration configuration = GarvevoVideoConfigurationFactory.createConfiguration(app);

        assertEquals("Rangliste Video", configuration.getAppName());
        assertEquals(SDKLogLevel.W, SDKLogger.getLogLevel());
        assertEquals("ads.example.org", configuration.getDomain());
        assertEquals(12, configuration.getNetworkId());
        assertEquals(34, configuration.getSubnetworkId());
        assertFalse(configuration.isOpenLandingPagesThroughBrowser());
    }

    @Test
    public void absentValuesKeepDefaultsAndAWrongLogLevelTurnsLoggingOff() {
        // No meta-data at all: the app's label names it, nothing else is set.
        setMetaData(null);
        GarvevoVideoConfiguration bare = GarvevoVideoConfigurationFactory.createConfiguration(app);
        // Without garvevo-appname, the name falls back to the application's label.
        assertEquals("JOOLA Rangliste", bare.getAppName());
        assertNull(bare.getDomain());
        assertFalse(bare.isOpenLandingPagesThroughBrowser());
        assertEquals(SDKLogLevel.V, SDKLogger.getLogLevel());

        Bundle metaData = new Bundle();
        metaData.putString("garvevo-logging", "verbose");
        // A string where an int is expected; the factory must skip it and leave the network id at
        // 0.
        metaData.putString("garvevo-network-id", "not a number");
        setMetaData(metaData);
        GarvevoVideoConfiguration partial = GarvevoVideoConfigurationFactory.createConfiguration(app);

        assertEquals("JOOLA Rangliste", partial.getAppName());
        // "verbose" is not an accepted level, unlike "w" above, so logging is switched OFF rather
        // than left at V.
        assertEquals(SDKLogLevel.OFF, SDKLogger.getLogLevel());
        assertNull(partial.getDomain());
        assertEquals(0, partial.getNetworkId());
        assertEquals(0, partial.getSubnetworkId());
        // Without the landing-page key, this non-null bundle yields true, while the null bundle
        // above yields false.
        assertTrue(partial.isOpenLandingPagesThroughBrowser());
    }
}
