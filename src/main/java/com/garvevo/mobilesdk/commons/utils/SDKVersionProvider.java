package com.garvevo.mobilesdk.commons.utils;

import android.util.Log;

import com.garvevo.mobilesdk.commons.API;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * Provides the SDK versions of the different parts of the application.
 */
public class SDKVersionProvider  {

    private static final String ANALYTICSSDK_RELEASE_VERSION = "analyticssdk.release.version";
    private static final String PUBLISHERSDK_RELEASE_VERSION = "publishersdk.release.version";
    /**
     * A property set to "n/a" is treated as absent, so callers get null.
     */
    private static final String NOT_AVAILABLE = "n/a";
    /**
     * Created on the first getSDKVersion call, so the properties file is read at most once after
     * that.
     */
    private static SDKVersionProvider INSTANCE;


    /**
     * volatile because these fields are written on the reader thread and read on the caller's
     * thread.
     */
    private volatile String publisherVersion = null;
    private volatile String analyticsVersion = null;

    /**
     * Gets the SDK version for the supplied api.
     *
     * @param api
     *            API type.
     * @return String version.
     */
    public static String getSDKVersion(final API api) {
        if (INSTANCE == null) {
            INSTANCE = new SDKVersionProvider();
        }
        // A missing version or an API value not listed below yields null.
        String rv = null;

        switch (api) {
            case ANALYTICS:
                rv = INSTANCE.analyticsVersion;
                break;
            case PUBLISHER:
                rv = INSTANCE.publisherVersion;
                break;
            default:
                break;
        }
        return rv;
    }

    /**
     * Gets the SDK version for the supplied api and replaces . with _.
     *
     * @param api
     *            API type.
     * @return String version, or null like getSDKVersion when the version is not available.
     */
    public static String getSDKVersionWithUnderscores(final API api) {
        String version = getSDKVersion(api);
        // Example: "1.2.3" becomes "1_2_3".
        return version == null ? null : version.replace(".", "_");
    }

    /**
     * Creates new instance of the SDK version provider.
     */
    private SDKVersionProvider() {
        // The constructor blocks until the reader thread counts down, so getSDKVersion sees the
        // loaded values.
        final CountDownLatch waitForReading = new CountDownLatch(1);

        // Read the version file on a separate thread and wait for it to finish.
        Thread readThread = new Thread() {
            @Override
            public void run() {
                InputStream is = null;

                try {
                    is = SDKVersionProvider.class.getClassLoader()
                            .getResourceAsStream("version.properties");

                    Properties p = new Properties();
                    // If version.properties is not on the classpath, is is null and load throws.
                    // Both fields then stay null, and the failure is logged.
                    p.load(is);

                    publisherVersion = p.getProperty(PUBLISHERSDK_RELEASE_VERSION, null);
                    if (NOT_AVAILABLE.equals(publisherVersion)) {
                        publisherVersion = null;
                    }

                    analyticsVersion = p.getProperty(ANALYTICSSDK_RELEASE_VERSION, null);
                    if (NOT_AVAILABLE.equals(analyticsVersion)) {
                        analyticsVersion = null;
                    }

                } catch (Exception e) {
                    Log.e(SDKVersionProvider.class.getSimpleName(), "Failed to load SDK version.", e);
                } finally {
                    // Counting down in finally releases the waiting constructor even when loading
                    // fails.
                    waitForReading.countDown();
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // nothing to do here
                        }
                    }
                }
            }
        };
        readThread.start();

        try {
            // An interrupt ends the wait early, and the versions may still be null.
            waitForReading.await();
        } catch (InterruptedException e) {
            // nothing to do here
        }
    }
}
