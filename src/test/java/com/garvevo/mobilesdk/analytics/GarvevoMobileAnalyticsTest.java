/*
 * Runs the analytics SDK end to end under Robolectric against a local HTTP receiver and reads the
 * JSON bodies it got. The checks cover sessions, first-start install reports, register and
 * purchase events, crash capture, offline storage with expiry and retry, and the device data in
 * each body. The SDK keeps static singletons and sends from background threads. So each test
 * starts from newProcess, which clears those statics by reflection and builds a fresh instance and
 * activity, and results are awaited by polling. The last tests drive the shared device monitors
 * and the version helper directly.
 */
package com.garvevo.mobilesdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceProperties;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.net.HttpRequestResolver;
import com.garvevo.mobilesdk.analytics.net.HttpRequestResolverCallback;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsPersistenceClient;
import com.garvevo.mobilesdk.analytics.session.AnalyticsSession;
import com.garvevo.mobilesdk.commons.API;
import com.garvevo.mobilesdk.commons.deviceinfo.DeviceIDProvider;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garvevo.mobilesdk.commons.utils.SDKVersionProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** S1-S7 through GarvevoMobileAnalytics, against the AnalyticsReceiver stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GarvevoMobileAnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new receiver for each test, so bodies from one test never reach another. It is stopped in
     * tearDown.
     */
    private AnalyticsReceiver receiver;
    private GarvevoMobileAnalytics analytics;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The receiver must exist before newProcess, which points the configuration at its port.
        receiver = new AnalyticsReceiver();
        newProcess();
    }

    @After
    public void tearDown() {
        receiver.stop();
    }

    /** The SDK keeps process-wide singletons; this starts it as a freshly launched app would. */
    private void newProcess() throws Exception {
        // Clearing these statics makes the next getInstance act as in a new process. Nothing on
        // disk is cleared here, so what the SDK saved survives the restart, which the install and
        // crash tests rely on.
        reset(GarvevoMobileAnalytics.class, "INSTANCE", null);
        reset(AnalyticsSession.class, "instance", null);
        // The screen counter goes back to 0, so the new session begins with no open screens.
        reset(AnalyticsSession.class, "activeScreens", 0);
        reset(AnalyticsPersistenceClient.class, "connected", false);
        reset(DeviceProperties.class, "INSTANCE", null);
        reset(DeviceIDProvider.class, "deviceId", null);
        analytics = GarvevoMobileAnalytics.getInstance();
        analytics.setConfiguration(new GarvevoMobileAnalyticsConfiguration.Builder()
                .setScheme("http").setDomain("127.0.0.1").setPort(receiver.getPort()).build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sets a static field, private or not. The null target works only because every field reset
     * this way is static.
     */
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Parses every body the receiver holds so far and keeps those whose metric matches, in arrival
     * order.
     */
    private List<JSONObject> bodies(String metric) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (String body : receiver.getBodies()) {
            JSONObject json = new JSONObject(body);
            if (json.getString("metric").equals(metric)) {
                found.add(json);
            }
        }
        return found;
    }

    /** Waits (at most timeoutMillis) until the receiver holds count bodies of the metric. */
    private JSONObject await(String metric, int count, long timeoutMillis) throws Exception {
        // Polls every 20 ms until count bodies have arrived or the deadline passes. The assertion
        // then fails, with the metric as its message, on too few or too many. It returns the
        // count-th body, so await("start", 2, 5000) gives the second start.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (bodies(metric).size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(metric, count, bodies(metric).size());
        return bodies(metric).get(count - 1);
    }

    private JSONObject await(String metric) throws Exception {
        return await(metric, 1, 5000);
    }

    /**
     * Waits for both start and install, which the first start sends.
     */
    private void startApp() throws Exception {
        analytics.startActivity(activity);
        await("start");
        await("install");
    }

    /**
     * Sets the shadow network, offline as a null active network, and broadcasts the change. Idling
     * the main looper lets receivers on it run before the method returns.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Re-reads the stored events every 20 ms, at most 100 times (about 2 s), until at least count
     * are there. It returns what it last read, which may be fewer.
     */
    private List<AnalyticsEventType> stored(int count) throws Exception {
        List<AnalyticsEventType> types = new ArrayList<AnalyticsEventType>();
        for (int i = 0; i < 100 && types.size() < count; i++) {
            Thread.sleep(20);
            types.clear();
            for (AnalyticsEvent event : AnalyticsPersistenceClient.getAnalyticsEventDAO().getEvents()) {
                types.add(event.getType());
            }
        }
        return types;
    }

    /**
     * Opens the SDK's database file directly to count a table's rows, closing it even if the query
     * throws.
     */
    private long rows(String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("analytics_events.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            db.close();
        }
    }

    @Test
    public void s1_sessionStartsWithFirstScreenAndClosesTenSecondsAfterTheLast() throws Exception {
        // Two screens overlap, so the session must stay open until the last one stops.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        analytics.startActivity(activity);
        analytics.startActivity(second);
        analytics.stopActivity(activity);
        analytics.stopActivity(second);
        Thread.sleep(1000);
        analytics.startActivity(second); // back within ten seconds: the same session goes on
        analytics.stopActivity(second);
        // The ten-second close must count from this last stop.
        long lastStop = System.currentTimeMillis();

        await("stop", 1, 15000);
        // The first stop came about 1 s before lastStop, so a body from its timer would arrive
        // around 9 s after lastStop. The 9500 ms bound tells the two apart.
        assertTrue(System.currentTimeMillis() - lastStop >= 9500); // not the first stop's timer
        // A single start for both screens and the return shows the session never closed between
        // them.
        assertEquals(1, bodies("start").size());

        setOnline(true); // wifi now: the next session reports the current network
        analytics.startActivity(activity);
        assertEquals("wifi", await("start", 2, 5000).getString("network"));
    }

    @Test
    public void s2_installIsReportedOnlyOnTheFirstStart() throws Exception {
        startApp();
        // A fresh process over the same stored data: this second start must not report install
        // again.
        newProcess();
        analytics.startActivity(activity);
        await("start", 2, 5000);
        // Gives a late install body time to arrive before the count.
        Thread.sleep(300);
        assertEquals(1, bodies("install").size());
    }

    @Test
    public void s3s4_registerAndPurchaseBodies() throws Exception {
        startApp();
        analytics.logRegisterEvent("click-7");
        analytics.logPurchaseEvent("coins", "pack of 100", 4.99, "EUR");

        assertEquals("click-7", await("registration").getString("ctId"));
        JSONObject purchase = await("purchase");
        assertEquals("coins", purchase.getString("category"));
        assertEquals("pack of 100", purchase.getString("label"));
        // The amount must be a JSON number, not a string.
        assertTrue(purchase.get("amount") instanceof Number);
        assertEquals(4.99, purchase.getDouble("amount"), 0);
        assertEquals("EUR", purchase.getString("currency"));
        // Unlike the registration above, a purchase body carries no ctId.
        assertFalse(purchase.has("ctId"));

        analytics.logPurchaseEvent(null, "pack of 100", 1.5, "EUR");
        JSONObject withoutCategory = await("purchase", 2, 5000);
        // isNull holds whether the key is absent or JSON null, so either form passes.
        assertTrue(withoutCategory.isNull("category"));
        assertEquals("pack of 100", withoutCategory.getString("label"));
    }

    @Test
    public void s5_crashIsStoredAndSentOnTheNextStart() throws Exception {
        // The previous default handler is restored in finally, so the handler installed here does
        // not leak into other tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> platform = new CopyOnWriteArrayList<Throwable>();
        // Records what reaches the platform-level handler. The single entry checked below shows
        // the crash was passed on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                platform.add(e);
            }
        });
        try {
            startApp();
            // Turns capture on with a ctId that the crash body must carry in the next process.
            GarvevoMobileAnalytics.setCaptureUncaughtExceptions("click-9");
            Thread crashing = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            });
            crashing.start();
            // join returns only after the thread has died, and its uncaught-exception handlers run
            // on that thread before it dies.
            crashing.join();

            assertEquals(1, platform.size()); // the platform's handler still runs
            assertEquals(1, stored(1).size());
            assertEquals(AnalyticsEventType.APP_CRASH, stored(1).get(0));
            // The crash is stored but not sent in this process.
            assertTrue(bodies("crash").isEmpty());

            newProcess();
            analytics.startActivity(activity);
            JSONObject crash = await("crash");
            // errorMessage holds the exception's class name, not the message "boom".
            assertEquals(IllegalStateException.class.getName(), crash.getString("errorMessage"));
            assertEquals("click-9", crash.getString("ctId"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void s6_offlineEventsAreStoredAndSentWhenTheNetworkReturnsExpiredOnesDeleted() throws Exception {
        startApp();
        // From here on, events go to the database instead of the network.
        setOnline(false);
        analytics.logRegisterEvent();
        stored(1); // each event is stored on its own thread: wait, so the order is known
        analytics.logPurchaseEvent("coins", "pack", 1, "EUR");

        List<AnalyticsEventType> types = stored(2); // read back oldest first
        assertEquals(AnalyticsEventType.REGISTER, types.get(0));
        assertEquals(AnalyticsEventType.PURCHASE, types.get(1));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("analytics_events.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Sets only the register event's expiry to one millisecond ago, directly in the table, so
        // it counts as expired while the purchase does not.
        db.execSQL("UPDATE analyticsEvents SET expirationDate = ? WHERE type = ?",
                new Object[] {System.currentTimeMillis() - 1, "REGISTER"});
        db.close();

        // Going online triggers sending of the stored events.
        setOnline(true);
        await("purchase");
        Thread.sleep(300);
        assertEquals(1, bodies("purchase").size());
        assertTrue(bodies("registration").isEmpty()); // expired: never sent
        // One row remains until the start below deletes expired events.
        assertEquals(1, rows("analyticsEvents"));

        newProcess();
        analytics.startActivity(activity); // a start deletes expired events
        await("start", 2, 5000);
        Thread.sleep(300);
        assertEquals(0, rows("analyticsEvents"));
        assertEquals(0, rows("keyValuePairs"));
        assertEquals(0, rows("deviceState"));
    }

    @Test
    public void s6_failedEventIsResentAfterRetryAfter() throws Exception {
        startApp();
        // The receiver fails the next request and asks for a retry after one second, so the resend
        // must come at least 1000 ms after logging.
        receiver.failNext(1, "1");
        long sent = System.currentTimeMillis();
        analytics.logRegisterEvent();

        await("registration", 1, 5000);
        assertTrue(System.currentTimeMillis() - sent >= 1000);
    }

    @Test
    public void s6_getRequestIsSent() throws Exception {
        final List<Throwable> failures = new CopyOnWriteArrayList<Throwable>();
        // Calls the resolver directly. Only onFailure records anything, since the receiver refuses
        // this request.
        new HttpRequestResolver().doHttpGet("http://127.0.0.1:" + receiver.getPort() + "/analytic/event",
                new HttpRequestResolverCallback() {
                    public void onSuccess(String url, String body, String response) {
                    }

                    public void onFailure(String url, String body, Throwable e, Date retryAfter) {
                        failures.add(e);
                    }
                });
        // Waits up to 250 × 20 ms, about 5 s, for the failure callback.
        for (int i = 0; i < 250 && failures.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // the receiver takes POST only: its 405 shows that the GET went out
        assertEquals("Server response code = 405", failures.get(0).getMessage());
    }

    @Test
    public void s7_configurationAndDeviceDataInTheBodyDeviceIdKeptEncrypted() throws Exception {
        // Device id and carrier are set before the start, so they appear in its body. The expected
        // carrier shows the tab being removed from the operator name.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperatorName("Net\tCarrier");
        startApp();

        JSONObject start = await("start");
        assertEquals("fenrevex.de.rangliste", start.getString("appId"));
        assertEquals("9", start.getString("appVersion"));
        assertEquals("a1b2c3d4", start.getString("deviceId"));
        assertEquals("1.0", start.getString("sdkVersion"));
        assertEquals("Android", start.getString("osName"));
        assertEquals(Build.VERSION.RELEASE, start.getString("osVersion"));
        assertEquals(Build.MANUFACTURER, start.getString("deviceManufacturer"));
        assertEquals(Build.MODEL, start.getString("deviceModel"));
        assertEquals("cell", start.getString("network"));
        assertEquals("NetCarrier", start.getString("carrier"));
        // 720 is the 360dp width at xhdpi, density 2.0, from the @Config qualifiers.
        assertEquals(720, start.getInt("screenWidth"));
        assertEquals(2.0, start.getDouble("screenDensity"), 0);
        assertNotNull(start.getString("userAgent"));
        assertFalse(start.has("latitude"));

        // Writes the id with the provider's own helper and then checks the raw file: the plain id
        // must not appear in it, yet readDeviceId returns it.
        DeviceIDProvider ids = new DeviceIDProvider(app);
        File file = ids.getInternalStorageFile();
        ids.writeDeviceId(file, "a1b2c3d4", ids.getInternalDirectoryPath());
        // ISO-8859-1 maps each byte to one char, so any bytes decode for the contains check.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("a1b2c3d4"));
        assertEquals("a1b2c3d4", ids.readDeviceId(file));
    }

    @Test
    public void commons_monitorsHearStorageNetworkAndLocationChanges() throws Exception {
        // Storage is removed while the monitors are built, so only the mount broadcast afterwards
        // can make it writable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // the app asks no location permission; granted here as an app using location would ask it
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[] {Manifest.permission.ACCESS_COARSE_LOCATION};
        info.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        DeviceMonitors monitors = new DeviceMonitors(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        // Idling the main looper delivers the mount broadcast to the monitor.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(monitors.getExternalStorageMonitor().ismExternalStorageWriteable());

        final List<Boolean> told = new ArrayList<Boolean>();
        NetworkMonitor network = monitors.getNetworkMonitor();
        network.registerNetworkMonitorListener(new NetworkMonitor.NetworkMonitorListener() {
            @Override
            public void onNetworkStateChanged(boolean isNetworkAvailable) {
                told.add(isNetworkAvailable);
            }
        });
        // The network is cleared without a broadcast at first.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(network.isDeviceConnected()); // asked before the broadcast arrives
        setOnline(false);
        // The listener hears exactly one change, false, from the broadcast in setOnline(false).
        assertEquals(Arrays.asList(false), told);

        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        monitors.getLocationMonitor().startNetworkLocation(); // as with location enabled, no listener
        assertEquals(1, locations.getLocationUpdateListeners().size());
        // destroy must remove the location listener the monitor registered.
        monitors.destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void commons_versionWithUnderscoresOfAMissingVersionIsNull() throws Exception {
        // The analytics version 1.0 comes out with underscores as 1_0.
        assertEquals("1_0", SDKVersionProvider.getSDKVersionWithUnderscores(API.ANALYTICS));
        Field instance = SDKVersionProvider.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Field publisher = SDKVersionProvider.class.getDeclaredField("publisherVersion");
        publisher.setAccessible(true);
        publisher.set(instance.get(null), null); // as read from a file without the publisher version
        try {
            assertNull(SDKVersionProvider.getSDKVersionWithUnderscores(API.PUBLISHER));
        } finally {
            // Clearing INSTANCE drops the altered object, so other tests do not see the null
            // publisher version.
            reset(SDKVersionProvider.class, "INSTANCE", null);
        }
    }
}
