package com.garvevo.mobilesdk.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The provider for the user agent.
 */
public class UserAgentProvider {
    private static UserAgentProvider INSTANCE;
    /**
     * Static, so the value is fetched once per process. Once it is set, later init calls skip the
     * WebView loop.
     */
    private static String userAgent;
    private static CountDownLatch countDownLatch;

    private static SDKLogger LOGGER = SDKLogger.getInstance(UserAgentProvider.class);

    /**
     * Creates new UserAgentProvider.
     */
    private UserAgentProvider() { }

    /**
     * Gets the instance for this singleton.
     *
     * @return UserAgentProvider
     */
    public static UserAgentProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserAgentProvider();
        }
        return INSTANCE;
    }

    /**
     * Reads the user agent on the UI thread if the context is an activity.
     *
     * @param context
     *        Activity context.
     */
    public static void init(final Context context) {
        final int retries = 3;
        // Only an Activity context starts a fetch. For other contexts, the latch stays null and
        // getUserAgent returns at once.
        if (context instanceof Activity) {
            countDownLatch = new CountDownLatch(1);
            Activity activity = (Activity) context;
            // The WebView is created on the UI thread, as WebView requires.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    int retry = retries;
                    // Makes up to 3 attempts and stops at the first non-null user agent.
                    while (userAgent == null && retry-- > 0) {
                        try {
                            WebView webView = new WebView(context);
                            userAgent = webView.getSettings().getUserAgentString();
                            webView.destroy();
                        } catch (Exception e) {
                            LOGGER.e("Can't fetch user-agent. Retries remaining: " + retry);
                        }

                    }
                    // Counted down even when every attempt failed, so waiting callers are
                    // released.
                    countDownLatch.countDown();

                }
            });
        }
    }

    /**
     * Get the user agent.
     *
     * @return User agent or null if not yet one found
     */
    public String getUserAgent() {
        if (countDownLatch != null) {
            try {
                // Waits at most 10 seconds, then returns whatever is set, possibly null. Calling
                // this on the UI thread before the posted fetch has run blocks that thread, and
                // the fetch with it, for the full 10 seconds.
                countDownLatch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LOGGER.e("Wait interrupted.", e);
            }
        }
        return userAgent;
    }
}
