/*
 * Public entry point of the SDK: a lazily created singleton that turns host calls (activity start
 * and stop, registration, purchase, error) into string-keyed parameter maps and passes each with
 * an event type to an AnalyticsController. The controller exists only once both an application
 * context and a configuration are present, via setContext or setConfiguration; until then the
 * register, purchase and error methods only log a warning. startActivity is expected first: it
 * sets the flag, stores the context, notifies AnalyticsSession, which reports session start and
 * end through the session callback, and runs the first-start check in SDKPreferences. A static
 * default uncaught-exception handler can also be installed; it logs the exception class as an
 * error and then hands the exception to the handler that was installed before.
 */
package com.garvevo.mobilesdk.analytics;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.controller.AnalyticsController;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.persistence.SDKPreferences;
import com.garvevo.mobilesdk.analytics.persistence.SDKPreferencesCallback;
import com.garvevo.mobilesdk.analytics.session.AnalyticsSession;
import com.garvevo.mobilesdk.analytics.session.AnalyticsSessionCallback;
import com.garvevo.mobilesdk.commons.log.SDKLogLevel;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.utils.NumberConverter;
import com.garvevo.mobilesdk.commons.utils.UserAgentProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Main SDK's class. Unique instance should be used within the context of the whole application.
 */
public final class GarvevoMobileAnalytics {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(GarvevoMobileAnalytics.class);

    /**
     * Added to an event map only when a non-null click ID is supplied, and always as the first
     * entry, because LinkedHashMap keeps insertion order.
     */
    private static final String CLICK_ID_KEY = "ctId";
    private static final String ERROR_MESSAGE_KEY = "errorMessage";

    private static final String PURCHASE_CATEGORY_KEY = "category";
    private static final String PURCHASE_LABEL_KEY = "label";
    private static final String PURCHASE_AMOUNT_KEY = "amount";
    private static final String PURCHASE_CURRENCY_KEY = "currency";

    /**
     * Logged by each public log method when the controller is still null, which happens until a
     * context has been set.
     */
    private static final String NULL_CONTROLLER_MESSAGE = "Event can not be logged, because "
            + "the context was not provided.";

    /**
     * Created on the first getInstance call and then reused; getInstance is synchronized on the
     * class, so concurrent first calls cannot create two instances.
     */
    private static GarvevoMobileAnalytics INSTANCE = null;

    /**
     * Holds the application context from the first setContext call; later calls do not replace it.
     */
    private Context context;
    /**
     * Stays null until initController sees both a context and a configuration, and is never
     * rebuilt after that.
     */
    private AnalyticsController controller;
    /**
     * Starts as a default-built configuration, so a context on its own is enough to create the
     * controller.
     */
    private GarvevoMobileAnalyticsConfiguration configuration;

    /**
     * Static and never reset after startActivity sets it, so it only controls the warning in
     * checkStartActivity.
     */
    private static boolean startActivityCalled = false;

    /**
     * Click ID attached to crash events from the uncaught-exception handler; each call to
     * setCaptureUncaughtExceptions overwrites it, with null from the no-argument overload.
     */
    private static String clickId;

    /**
     * Handler that was active before this SDK installed its own, captured only once so repeated
     * installs never record the SDK handler here and make it chain to itself.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private static Thread.UncaughtExceptionHandler exceptionHandler =
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    // The error message is the exception class name, for example
                    // "java.lang.IllegalStateException"; AnalyticsController stores APP_CRASH
                    // events instead of delivering them right away.
                    GarvevoMobileAnalytics.getInstance().
                            logError(ex.getClass().getName(), clickId);
                    LOGGER.w("Exception caught on thread " + thread + " with message: "
                            + ex.getMessage());
                    // Hands the exception on so the app's earlier crash handling still runs after
                    // the event is recorded.
                    defaultHandler.uncaughtException(thread, ex);
                }
            };

    /**
     * Receives session transitions from AnalyticsSession; in the controller, APP_START reloads the
     * device monitors, and APP_CLOSE delivers the event and then destroys the monitors and stops
     * the delivery timer.
     */
    private AnalyticsSessionCallback callback = new AnalyticsSessionCallback() {
        @Override
        public void onSessionStarted(String sessionClickId) {
            Map<String, String> dictionary = new LinkedHashMap<String, String>();
            if (sessionClickId != null) {
                dictionary.put(CLICK_ID_KEY, sessionClickId);
            }

            controller.logEvent(AnalyticsEventType.APP_START, dictionary);
        }

        @Override
        public void onSessionEnded(String sessionClickId) {
            Map<String, String> dictionary = new LinkedHashMap<String, String>();
            if (sessionClickId != null) {
                dictionary.put(CLICK_ID_KEY, sessionClickId);
            }

            controller.logEvent(AnalyticsEventType.APP_CLOSE, dictionary);
        }
    };

    /**
     * Passed to SDKPreferences.checkFirstStart; logs APP_DOWNLOADED with the optional click ID,
     * and only when a controller exists.
     */
    private SDKPreferencesCallback onCheckFirstStartCallback = new SDKPreferencesCallback() {
        @Override
        public void onFinish(String sessionClickId) {
            if (controller != null) {
                Map<String, String> dictionary = new LinkedHashMap<String, String>();
                if (sessionClickId != null) {
                    dictionary.put(CLICK_ID_KEY, sessionClickId);
                }
                controller.logEvent(AnalyticsEventType.APP_DOWNLOADED, dictionary);
            }
        }
    };


    private GarvevoMobileAnalytics() {
        // A default configuration here means setContext alone can build the controller.
        configuration = new GarvevoMobileAnalyticsConfiguration.Builder().build();
    }


    /**
     * Returns the single {@link GarvevoMobileAnalytics} object.
     */
    public static final synchronized GarvevoMobileAnalytics getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GarvevoMobileAnalytics();
            LOGGER.i(GarvevoMobileAnalytics.class.getSimpleName() + " has been initialized.");
        }
        return INSTANCE;
    }

    /**
     * {@link SDKLogLevel} set the SDK log level
     *
     * @param logLevel the selected log level.
     */
    public static void setLogLevel(SDKLogLevel logLevel) {
        SDKLogger.setLogLevel(logLevel);
    }

    /**
     * Returns configuration object.
     */
    public GarvevoMobileAnalyticsConfiguration getConfiguration() {

        return configuration;
    }

    /**
     * Configuration of the SDK.
     *
     * @param configuration {@link GarvevoMobileAnalyticsConfiguration} object.
     */
    public void setConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
        this.configuration = configuration;

        // If a context is already set but no controller exists yet, this builds the controller
        // with the new configuration.
        initController();
        // Controller is null when no context has arrived; setContext then builds it later from the
        // stored configuration.
        if (controller != null) {
            controller.setConfiguration(configuration);
        }
        LOGGER.i("Configuration has been set.");
    }

    /**
     * Capture Uncaught Exceptions.
     */
    public static void setCaptureUncaughtExceptions() {
        setCaptureUncaughtExceptions(null);
    }

    /**
     * Capture Uncaught Exceptions.
     *
     * @param googlePlayClickId String - GooglePlay click ID.
     */
    public static void setCaptureUncaughtExceptions(String googlePlayClickId) {
        // Only the first install records the previous handler.
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        GarvevoMobileAnalytics.clickId = googlePlayClickId;
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        LOGGER.i("Uncaught Exception Handler was set.");
    }

    /**
     * Tracking user registration.
     */
    public void logRegisterEvent() {
        logRegisterEvent(null);
    }

    /**
     * Tracking user registration.
     *
     * @param googlePlayClickId String - GooglePlay click ID.
     */
    public void logRegisterEvent(String googlePlayClickId) {
        // Only warns; the event is still logged if a controller exists.
        checkStartActivity();
        if (controller != null) {
            Map<String, String> dictionary = new LinkedHashMap<String, String>();
            if (googlePlayClickId != null) {
                dictionary.put(CLICK_ID_KEY, googlePlayClickId);
            }

            controller.logEvent(AnalyticsEventType.REGISTER, dictionary);
            LOGGER.i("Register event logged.");
        } else {
            LOGGER.w(NULL_CONTROLLER_MESSAGE);
        }
    }

    /**
     * Tracking user purchase event.
     *
     * @param category purchase category
     * @param label    purchase label
     * @param amount   amount paid
     * @param currency paid currency
     */
    public void logPurchaseEvent(String category, String label, double amount, String currency) {
        logPurchaseEvent(category, label, amount, currency, null);
    }

    /**
     * Tracking user purchase event.
     *
     * @param category        purchase category
     * @param label           purchase label
     * @param amount          amount paid
     * @param currency        paid currency
     * @param googleClickId String - GooglePlay click ID.
     */
    public void logPurchaseEvent(String category, String label, double amount, String currency,
                                 String googleClickId) {
        checkStartActivity();
        if (controller != null) {
            Map<String, String> dictionary = new LinkedHashMap<String, String>();
            if (googleClickId != null) {
                dictionary.put(CLICK_ID_KEY, googleClickId);
            }

            // Values go in as given, so a null category, label or currency becomes a null map
            // value.
            dictionary.put(PURCHASE_CATEGORY_KEY, category);
            dictionary.put(PURCHASE_LABEL_KEY, label);
            // The map holds only strings, so the double amount is turned into a string by
            // NumberConverter.
            dictionary.put(PURCHASE_AMOUNT_KEY, NumberConverter.convert(amount));
            dictionary.put(PURCHASE_CURRENCY_KEY, currency);

            controller.logEvent(AnalyticsEventType.PURCHASE, dictionary);
            LOGGER.i("Purchase event logged.");
        } else {
            LOGGER.w(NULL_CONTROLLER_MESSAGE);
        }
    }

    /**
     * Tracking application crash.
     *
     * @param errorMessage the message describing crash reason
     */
    public void logError(String errorMessage) {
        logError(errorMessage, null);
    }

    /**
     * Tracking application crash.
     *
     * @param errorMessage the message describing crash reason
     * @param googleClickId String - GooglePlay click ID.
     */
    public void logError(String errorMessage, String googleClickId) {
        checkStartActivity();
        if (controller != null) {
            Map<String, String> dictionary = new LinkedHashMap<String, String>();
            if (googleClickId != null) {
                dictionary.put(CLICK_ID_KEY, googleClickId);
            }

            // Entry order is click ID (when present) and then errorMessage.
            dictionary.put(ERROR_MESSAGE_KEY, errorMessage);

            controller.logEvent(AnalyticsEventType.APP_CRASH, dictionary);
            LOGGER.i("Error logged.");
        } else {
            LOGGER.w(NULL_CONTROLLER_MESSAGE);
        }
    }

    /**
     * Initializes context of the SDK.
     *
     * @param context the {@link Context} object.
     */
    public void setContext(Context context) {
        // Only the first non-null context counts, and the application context is kept rather than
        // the caller's. A null argument on that first call throws NullPointerException.
        if (this.context == null) {
            this.context = context.getApplicationContext();
            initController();
        }
    }

    /**
     * Called from Activity.onStart() method.
     *
     * @param activity the {@link Activity} object.
     */
    public void startActivity(Activity activity) {
        startActivity(activity, null);
    }

    /**
     * Called from Activity.onStart() method.
     *
     * @param activity  the {@link Activity} object.
     * @param clickId String - GooglePlay click ID.
     */
    public void startActivity(Activity activity, String clickId) {
        // Set before any other step, so later log calls stop warning even if a step below throws.
        startActivityCalled = true;

        UserAgentProvider.init(activity);
        // Builds the controller on the first activity start if no context was set earlier.
        setContext(activity.getApplicationContext());
        // AnalyticsSession decides whether this start begins a session and then reports through
        // callback.
        AnalyticsSession.getInstance().onActivityStarted(callback, clickId);
        SDKPreferences preferences = new SDKPreferences();
        // Uses the stored application context, which may come from an earlier call rather than
        // from this activity.
        preferences.checkFirstStart(context, onCheckFirstStartCallback, clickId);
    }

    /**
     * Called from Activity.onStop() method.
     *
     * @param context the {@link Context} object.
     */
    public void stopActivity(Context context) {
        stopActivity(context, null);
    }

    /**
     * Called from Activity.onStop() method.
     *
     * @param context the {@link Context} object.
     * @param clickId String - GooglePlay click ID.
     */
    public void stopActivity(Context context, String clickId) {
        // Warns when stop arrives before any start, and setContext still lets a stop-only flow
        // build the controller.
        checkStartActivity();
        setContext(context);

        // Same callback as in startActivity, so a session end is logged as APP_CLOSE.
        AnalyticsSession.getInstance().onActivityStopped(callback, clickId);
    }


    private void initController() {
        // The configuration check matters because setConfiguration can store a null configuration,
        // and then no controller is built.
        if (controller == null && context != null && configuration != null) {
            controller = new AnalyticsController(configuration, context);
        }
    }

    private void checkStartActivity() {
        // Only logs; it never blocks the event that follows.
        if (!startActivityCalled) {
            LOGGER.w("startActivity() method should be called, before logging any other event!");
        }
    }
}
