/*
 * Relays screen on and screen off broadcasts to registered listeners through a private receiver.
 * The first registerListener call registers that receiver for both actions. stopMonitor
 * unregisters it, clears the listeners and marks the monitor destroyed, so it is never registered
 * again. Listeners are kept in a copy-on-write set, so they may be added or removed while a
 * broadcast is being delivered.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ScreenEventsMonitor {
    private final static SDKLogger LOGGER = SDKLogger.getInstance(ScreenEventsMonitor.class);

    public interface ScreenEventListener {
        void onScreenOn();
        void onScreenOff();
    }

    private Context context;

    private boolean isRegistered = false;
    private boolean isDestroyed = false;
    private Set<ScreenEventListener> listeners = new CopyOnWriteArraySet<ScreenEventListener>();

    /**
     * One receiver serves both actions and dispatches on the intent action; any other action is
     * ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    for (ScreenEventListener listener : listeners) {
                        listener.onScreenOff();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    for (ScreenEventListener listener : listeners) {
                        listener.onScreenOn();
                    }
                }
            } catch (Exception e) {
                LOGGER.w("Exception in ScreenEventsMonitor.", e);
            }
        }
    };

    public ScreenEventsMonitor(final Context context) {
        this.context = context;
    }

    public synchronized void startMonitor() {
        try {
            if (!isRegistered && !isDestroyed) {
                // The same receiver is registered under two separate filters; the single
                // unregisterReceiver call in stopMonitor removes both registrations.
                context.registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
                context.registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
                isRegistered = true;
                LOGGER.d("ScreenEventsMonitor started.");
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in ScreenEventsMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in ScreenEventsMonitor.", e);
        }
    }

    public synchronized void stopMonitor() {
        try {
            isDestroyed = true;
            if (isRegistered) {
                // Listeners are cleared before unregistering, so none remain even if
                // unregisterReceiver throws.
                listeners.clear();
                isRegistered = false;
                context.unregisterReceiver(broadcastReceiver);
                LOGGER.d("ScreenEventsMonitor stopped.");
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in ScreenEventsMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in ScreenEventsMonitor.", e);
        }
    }

    public void registerListener(ScreenEventListener listener) {
        // After stopMonitor the listener is silently dropped.
        if(!isDestroyed) {
            try {
                startMonitor();
                listeners.add(listener);
            } catch (Exception e) {
                LOGGER.w("Exception in ScreenEventsMonitor.", e);
            }
        }
    }

    public void removeListener(ScreenEventListener listener) {
        try {
            listeners.remove(listener);
        } catch (Exception e) {
            LOGGER.w("Exception in ScreenEventsMonitor.", e);
        }
    }
}
