/*
 * Checks the nonlinear overlay against a local HTTP server that serves one PNG. The overlay
 * fetches its static image, places itself over a 640 x 360 video and reports tracking events,
 * close and failure to a callback. The callback appends each report to one list, so tests compare
 * the exact order. Time is moved by advancing the main looper's clock, and pausing the overlay
 * stops both its display clock and the close button's wait.
 */
package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.commons.io.IOUtils;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.vast.model.Ad;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinear;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.TrackingEventType;
import com.garvevo.mobilesdk.publisher.vast.model.creatives.resources.StaticResource;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NonLinearOverlayTest {

    private HttpServer server;
    private final List<String> reported = new ArrayList<String>();
    /**
     * Tracking events are recorded by enum constant name, and the other callbacks by their method
     * name, into the shared list.
     */
    private final NonLinearOverlayCallback callback = new NonLinearOverlayCallback() {
        @Override
        public void onTrackingEvent(TrackingEventType event, NonLinearOverlay overlay) {
            reported.add(event.name());
        }

        @Override
        public void onClose(NonLinearOverlay overlay) {
            reported.add("onClose");
        }

        @Override
        public void onFailed(NonLinearOverlay overlay) {
            reported.add("onFailed");
        }

        @Override
        public void onExternalBrowserLaunched(NonLinearOverlay overlay) {
            reported.add("onExternalBrowserLaunched");
        }
    };

    @Before
    public void serveImage() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is read once from the test classpath and kept in memory, so every request gets
        // the same bytes.
        IOUtils.copyLarge(getClass().getClassLoader().getResourceAsStream("garvevo_bitmaps/fullscreen_exit_50x50.png"), png);
        final byte[] image = png.toByteArray();
        // Port 0 lets the system pick a free port. showOverlay reads it back through getAddress to
        // build the image URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/banner.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                // The declared length equals the body length, so the client gets a complete,
                // fixed-size response.
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops at once, so each test frees its port before the next one starts a new server.
        server.stop(0);
    }

    /** Shows an image overlay of the given seconds in an activity and waits until it is loaded. */
    private NonLinearOverlay showOverlay(int durationSeconds, int secondsUntilDismissible) throws Exception {
        StaticResource image = new StaticResource("image/png",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/banner.png");
        NonLinearAds nonLinearAds = new NonLinearAds(
                Collections.singletonList(new NonLinear(300, 50, image, null)),
                new NonLinearAds.NonLinearConfig(durationSeconds, NonLinearAds.Placement.BOTTOM, 10,
                        secondsUntilDismissible));
        Ad ad = new Ad(new Ad.InLine(Collections.<Object>singletonList(nonLinearAds)));
        Controller.Dimensions video = new Controller.Dimensions();
        video.width = 640;
        video.height = 360;

        // setup() drives the activity through create, start and resume, so the overlay is attached
        // to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout videoLayer = new RelativeLayout(activity);
        activity.setContentView(videoLayer);
        NonLinearOverlay overlay = new NonLinearOverlay(activity, ad, video);
        overlay.setNonLinearOverlayCallback(callback);
        videoLayer.addView(overlay);
        // For this 640 x 360 video with BOTTOM placement, the overlay sets its own layout params
        // with a 36 px bottom margin.
        assertEquals(36, ((RelativeLayout.LayoutParams) overlay.getLayoutParams()).bottomMargin);

        // The image is fetched off the main thread. This sleeps real time and drains the main
        // looper until the image view is added, for at most 1000 x 10 ms, about 10 s.
        for (int i = 0; i < 1000 && overlay.getChildCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Child 0 is the image. The tests take child 1 as the close button.
        assertTrue(overlay.getChildAt(0) instanceof ImageView);
        return overlay;
    }

    private static void advance(long millis) {
        // idleFor moves the paused looper's clock forward and runs every task due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void reportsQuartilesInOrderAndClosesWhenItsTimeIsUp() throws Exception {
        // Four seconds of display, with the close button allowed after two.
        NonLinearOverlay overlay = showOverlay(4, 2);
        View closeButton = overlay.getChildAt(1);
        // creativeView and start are reported as soon as the image is shown, before any time
        // passes.
        assertEquals(Arrays.asList("creativeView", "start"), reported);
        assertEquals(View.INVISIBLE, closeButton.getVisibility());

        // One of four seconds is a quarter, so firstQuartile is reported.
        advance(1000);
        assertEquals(Arrays.asList("creativeView", "start", "firstQuartile"), reported);

        // Paused, neither the clock nor the close button's wait goes on.
        overlay.pause();
        advance(10000);
        assertEquals(3, reported.size());
        assertEquals(View.INVISIBLE, closeButton.getVisibility());

        overlay.resume();
        // 1 s before the pause plus 1 s after it makes 2 s shown, which meets the two seconds
        // until dismissible, so the button appears.
        advance(1000);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        // Now 4 s in total: midpoint at 2 s, thirdQuartile at 3 s and complete at 4 s, then
        // onClose. No close tracking event is reported when time runs out.
        advance(2000);
        assertEquals(Arrays.asList("creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
                "complete", "onClose"), reported);
    }

    @Test
    public void closesOnItsButtonOnceItShows() throws Exception {
        // Ten seconds of display, with the close button allowed after one.
        NonLinearOverlay overlay = showOverlay(10, 1);
        NonLinearCloseButton closeButton = (NonLinearCloseButton) overlay.getChildAt(1);

        advance(1000);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        // The 20 s that follow pass the 10 s duration, yet no quartile or complete is reported,
        // because the click already ended the overlay.
        closeButton.performClick();
        advance(20000);

        // A click reports onClose first and then the close tracking event.
        assertEquals(Arrays.asList("creativeView", "start", "onClose", "close"), reported);
    }

    @Test
    public void gifOverlayWhoseHtmlFileFailsReportsItToTheCallbackSetAfterwards() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain file where the html folder belongs, so the GIF's html file cannot be written.
        assertTrue(new File(activity.getFilesDir(), "garvevo_html").createNewFile());
        StaticResource gif = new StaticResource("image/gif", "http://127.0.0.1/banner.gif");
        NonLinearAds nonLinearAds = new NonLinearAds(Collections.singletonList(new NonLinear(300, 50, gif, null)),
                new NonLinearAds.NonLinearConfig(10, NonLinearAds.Placement.BOTTOM, 10, 2));

        // Empty video dimensions are enough here, because the failure happens before any image is
        // shown.
        NonLinearOverlay overlay = new NonLinearOverlay(activity,
                new Ad(new Ad.InLine(Collections.<Object>singletonList(nonLinearAds))), new Controller.Dimensions());
        // The callback is set after construction and still hears the failure, because the failure
        // is delivered only once the looper runs.
        overlay.setNonLinearOverlayCallback(callback);
        activity.setContentView(overlay);
        // Running the posted work is what delivers onFailed.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("onFailed"), reported);
    }
}
