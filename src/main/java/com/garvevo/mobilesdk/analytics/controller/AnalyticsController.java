package com.garvevo.mobilesdk.analytics.controller;

import android.content.Context;

import com.garvevo.mobilesdk.analytics.configuration.GarvevoMobileAnalyticsConfiguration;
import com.garvevo.mobilesdk.analytics.delivery.EventDelivery;
import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceProperties;
import com.garvevo.mobilesdk.analytics.deviceinfo.DeviceStateProvider;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEvent;
import com.garvevo.mobilesdk.analytics.events.AnalyticsEventType;
import com.garvevo.mobilesdk.analytics.persistence.AnalyticsPersistenceClient;
import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;

import java.util.Map;

/**
 * Controller of the Analytics SDK.
 */
public class AnalyticsController {

    private static final SDKLogger LOGGER = SDKLogger.getInstance(AnalyticsController.class);


    private Context context;
    private GarvevoMobileAnalyticsConfiguration configuration;
    private EventDelivery eventDelivery;
    /**
     * Final: kept for the controller's whole lifetime and reloaded or destroyed in place.
     */
    private final DeviceMonitors deviceMonitors;
    private DeviceStateProvider deviceStateProvider;

    /**
     * Create controller.
     *
     * @param configuration {@link GarvevoMobileAnalyticsConfiguration}
     * @param context       {@link Context}
     */
    public AnalyticsController(GarvevoMobileAnalyticsConfiguration configuration, Context context) {
        this.context = context;
        // Runs while deviceStateProvider is still null, so only the field is set. The provider
        // receives the configuration through its constructor below.
        setConfiguration(configuration);
        // Monitors are created first because DeviceProperties, the state provider and
        // EventDelivery all take them or their network monitor.
        deviceMonitors = new DeviceMonitors(context);

        AnalyticsPersistenceClient.connect(context);

        DeviceProperties.init(context, deviceMonitors.getNetworkMonitor());

        deviceStateProvider = new DeviceStateProvider(context, configuration, deviceMonitors);

        eventDelivery = new EventDelivery(deviceMonitors.getNetworkMonitor());
        LOGGER.i(AnalyticsController.class.getSimpleName() + " has been initialized.");
    }

    /**
     * Snapshots device state and properties when the event is created, not when it is sent.
     */
    private AnalyticsEvent createEvent(AnalyticsEventType type,
                                       Map<String, String> parameters) {

        AnalyticsEvent event = new AnalyticsEvent(type);
        event.setParameters(parameters);
        event.setDeviceState(deviceStateProvider.getCurrentState());
        event.setDeviceData(DeviceProperties.getProperties());
        event.setConfiguration(configuration);
        LOGGER.v("Event created: " + event);
        LOGGER.d("Event created: " + event.getType());
        return event;
    }


    /**
     * Log an event.
     *
     * @param type       the event type
     * @param parameters the event parameters
     */
    public void logEvent(AnalyticsEventType type, Map<String, String> parameters) {
        // APP_CLOSE destroyed the monitors and stopped the delivery timer. A start therefore
        // reloads the monitors and, before the start event takes its snapshot, replaces
        // EventDelivery and the state provider with ones bound to the reloaded monitors. Only a
        // reload after APP_CLOSE builds new monitors: a second EventDelivery on the live network
        // monitor would resend every stored event twice.
        if (AnalyticsEventType.APP_START.equals(type)) {
            NetworkMonitor closedMonitor = deviceMonitors.getNetworkMonitor();
            deviceMonitors.reload(context);
            if (deviceMonitors.getNetworkMonitor() != closedMonitor) {
                eventDelivery = new EventDelivery(deviceMonitors.getNetworkMonitor());
                deviceStateProvider = new DeviceStateProvider(context, configuration, deviceMonitors);
            }
        }

        AnalyticsEvent event = createEvent(type, parameters);

        LOGGER.v("Trying to deliver event: " + event);
        LOGGER.d("Trying to deliver event: " + event.getType());

        // Crash events are only persisted here, never sent directly.
        if (AnalyticsEventType.APP_CRASH.equals(type)) {
            eventDelivery.persistEvent(event);
        } else {
            eventDelivery.deliver(event, configuration);

            // Torn down only after the close event has been handed to deliver.
            if (AnalyticsEventType.APP_CLOSE.equals(type)) {
                deviceMonitors.destroy();
                eventDelivery.stopTimer();
            }
        }
    }

    /**
     * Change configuration.
     *
     * @param configuration configuration bean
     */
    public void setConfiguration(GarvevoMobileAnalyticsConfiguration configuration) {
        this.configuration = configuration;
        // Null while the constructor runs.
        if (deviceStateProvider != null) {
            deviceStateProvider.setConfiguration(configuration);
        }
    }

}
