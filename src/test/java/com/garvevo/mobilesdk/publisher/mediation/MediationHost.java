package com.garvevo.mobilesdk.publisher.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.publisher.adprovider.AdProvider;
import com.garvevo.mobilesdk.publisher.adprovider.factory.AdViewFactoryException;
import com.garvevo.mobilesdk.publisher.adprovider.factory.MediationPlugin;
import com.garvevo.mobilesdk.publisher.bridge.controllers.Controller;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.model.PlacementType;
import com.garvevo.mobilesdk.publisher.model.internal.Ad;
import com.garvevo.mobilesdk.publisher.model.internal.MediationPartnerId;
import com.garvevo.mobilesdk.publisher.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.publisher.view.internal.AdView;
import com.garvevo.mobilesdk.publisher.view.internal.AdViewCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The ad container's part in the mediation tests: builds through a plugin on an activity, loads the
 * view, shows a loaded view in its layout, and records what the plugin and the view tell it.
 */
public class MediationHost implements AdProvider.OnAdCallback, AdViewCallback {

    /**
     * setup() takes the activity through create, start and resume, so it can take a content view.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final GarvevoAdConfiguration configuration = new GarvevoAdConfiguration("Rangliste");
    /** load, fail, expand, close and dismiss, in the order the view told them. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    public AdView adView;
    public AdViewFactoryException failure;
    public Ad kept;
    /**
     * This is the root content view. dummyLayout is its first child, and loaded views are added
     * after it.
     */
    private final FrameLayout container = new FrameLayout(activity);
    private final FrameLayout dummyLayout = new FrameLayout(activity);

    public MediationHost(PlacementType placementType) {
        configuration.setPlacementType(placementType);
        container.addView(dummyLayout);
        activity.setContentView(container);
    }

    /** An ad of the partner as the ad server delivers it: refresh every 30 s, fade in. */
    public static Ad ad(MediationPartnerId partner) {
        // The plugin tests read these values back from the built view: a refresh interval of 30
        // and the animation type "fade".
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Refresh-Interval", "30");
        headers.put("X-Animation-Type", "fade");
        return new Ad(partner, "d1", headers);
    }

    /**
     * Both results are cleared, so a second build on the same host never shows the previous
     * build's view or failure.
     */
    public void build(MediationPlugin plugin, Ad ad, PreviousAdDisplayStatus previous) {
        adView = null;
        failure = null;
        plugin.build(this, activity, ad, configuration, new DeviceMonitors(activity), new Controller.Dimensions(),
                previous);
    }

    /** Builds, lets the main looper run, then sets the callback and loads the view. */
    public void load(MediationPlugin plugin, MediationPartnerId partner) {
        build(plugin, ad(partner), null);
        // Throws if the plugin reported no view. The cause is the reported failure, or null if
        // neither callback came.
        if (adView == null) {
            throw new AssertionError(failure);
        }
        // Work the plugin posted during build runs before the callback is set and the load starts.
        idle();
        adView.setAdViewCallback(this);
        adView.loadContent(container.hashCode());
        // Load callbacks posted to the main looper have delivered their events before load
        // returns.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the time pass in which the user looks at a full-screen ad. */
    public static void userCloses() {
        // Runs every main-looper task scheduled within the next 3 s. The full-screen ad tests
        // close and dismiss on this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** Waits (at most 8 s) for what a background thread does. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 160 rounds of 50 ms give 8 s. On timeout it returns silently, and the caller's assertion
        // reports the failure. Each round idles the main looper, so results a partner thread
        // posted there are delivered. events is a CopyOnWriteArrayList, so the test thread can
        // read it while another thread appends.
        for (int i = 0; i < 160 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The reports the MediationReporter received, e.g. "Admob impression, delivery d1". */
    public static List<String> reports() {
        List<String> reports = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MediationReporter")) {
            // Keeps the text after the first "] ". A message without it loses only its first
            // character, since -1 + 2 = 1.
            reports.add(item.msg.substring(item.msg.indexOf("] ") + 2));
        }
        return reports;
    }

    @Override
    public void onAdViewBuilt(AdView built) {
        adView = built;
    }

    @Override
    public void onAdViewFailed(AdViewFactoryException exception) {
        failure = exception;
    }

    @Override
    public void onKeep(Ad ad) {
        kept = ad;
    }

    @Override
    public void adViewDidLoad(AdView view) {
        events.add("load");
        // Only a view without a parent is added. A non-View AdView is only recorded.
        if (view instanceof View && ((View) view).getParent() == null) {
            container.addView((View) view);
        }
    }

    @Override
    public void adViewDidFailLoading(View view, Exception exception) {
        events.add("fail");
    }

    @Override
    public void adViewDidExpand(AdView view) {
        events.add("expand");
    }

    @Override
    public void adViewDidClose(AdView view) {
        events.add("close");
    }

    @Override
    public void onInterstitialDismiss(AdView view) {
        events.add("dismiss");
    }

    @Override
    public void addViewToDummyLayout(View view) {
        dummyLayout.addView(view);
    }

    @Override
    public void removeViewFromDummyLayout(View view) {
        dummyLayout.removeView(view);
    }
}
