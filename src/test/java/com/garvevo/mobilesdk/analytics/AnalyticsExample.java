package com.garvevo.mobilesdk.analytics;

import android.app.Activity;
import android.provider.Settings;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example of the analytics library, run with: mvn -B test -Dtest=AnalyticsExample
 * (its name keeps it out of the normal test run). Prints what the receiver got.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    /**
     * Prints what was sent instead of asserting it, so it shows the bodies and checks nothing.
     */
    @Test
    public void sendEventsToTheReceiver() throws Exception {
        AnalyticsReceiver receiver = new AnalyticsReceiver();
        try {
            GarvevoMobileAnalytics analytics = GarvevoMobileAnalytics.getInstance();
            analytics.setConfiguration(new GarvevoMobileAnalyticsConfiguration.Builder()
                    .setScheme("http").setDomain("127.0.0.1").setPort(receiver.getPort()).build());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Robolectric's device has no ANDROID_ID, the SDK's device id; give it one.
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");

            analytics.startActivity(activity);                  // APP_START (+ APP_DOWNLOADED on first start)
            analytics.logRegisterEvent();
            analytics.logPurchaseEvent("coins", "pack of 100", 4.99, "EUR");
            analytics.stopActivity(activity);                   // APP_CLOSE ten seconds later

            // The session ends on a java.util.Timer, so this waits in real time.
            for (int i = 0; i < 150 && !receiver.getBodies().toString().contains("\"metric\":\"stop\""); i++) {
                Thread.sleep(100);
            }
            // The loop waits at most 150 × 100 ms = 15 s, past the ten-second close. The bodies
            // are printed even if no stop came.
            for (String body : receiver.getBodies()) {
                System.out.println("receiver got: " + body);
            }
        } finally {
            // Stops the receiver even when a step throws, so its port does not stay open for the
            // next run.
            receiver.stop();
        }
    }
}
