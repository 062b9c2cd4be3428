/*
 * Watches configuration change broadcasts and reports the display rotation, in degrees, to
 * listeners when it differs from the last reported value. The first registerListener call
 * registers the receiver lazily. stopMonitor unregisters it, clears the listeners and marks the
 * monitor destroyed for good. The rotation is read from the default display on each broadcast
 * rather than from the intent.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class OrientationChangeMonitor extends BroadcastReceiver {
    private final static SDKLogger LOGGER = SDKLogger.getInstance(OrientationChangeMonitor.class);

    private Set<OrientationChangedListener> listeners = new CopyOnWriteArraySet<OrientationChangedListener>();
    private WindowManager mWindowManager;
    private Context context;

    /**
     * Starts at 0, so a broadcast at rotation 0 notifies nobody until some other value has been
     * seen.
     */
    private int mLastOrientation;
    private boolean isRegistered = false;
    private boolean isDestroyed = false;

    OrientationChangeMonitor(Context context) {
        this.context = context;

        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
    }

    public synchronized void startMonitor() {
        try {
            // Registration happens at most once; after stopMonitor, isDestroyed keeps it from
            // being redone.
            if (!isRegistered && !isDestroyed) {
                context.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
                isRegistered = true;
                LOGGER.d("OrientationChangeMonitor started.");
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in OrientationChangeMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in OrientationChangeMonitor.", e);
        }
    }

    public synchronized void stopMonitor() {
        try {
            isDestroyed = true;

            if (isRegistered) {
                // The flag and the listeners are reset before unregistering, so even if
                // unregisterReceiver throws, no listeners remain to be notified.
                isRegistered = false;
                listeners.clear();
                context.unregisterReceiver(this);
                LOGGER.d("OrientationChangeMonitor stopped.");
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in OrientationChangeMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in OrientationChangeMonitor.", e);
        }
    }

    public void registerListener(final OrientationChangedListener listener) {
        // startMonitor does nothing once registered, so every listener after the first just joins
        // the set.
        if(!isDestroyed) {
            startMonitor();
            listeners.add(listener);
        }
    }

    public void removeListener(final OrientationChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Configuration changes that are not rotations also arrive here; the comparison below
        // filters out those that leave the rotation unchanged.
        if(intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
            final int orientation = getOrientation();
            // Listeners are only notified when the orientation actually differs from the last one
            if(orientation != mLastOrientation) {
                mLastOrientation = orientation;
                for (OrientationChangedListener listener : listeners) {
                    listener.onOrientationChanged(mLastOrientation);
                }
            }
        }
    }

    private int getOrientation() {
        int ret;
        // Surface rotation is converted to degrees with 90 and 270 swapped: ROTATION_90 gives 270
        // and ROTATION_270 gives 90, while 0 and 180 map straight across.
        int orientation = mWindowManager.getDefaultDisplay().getRotation();
        switch (orientation) {
            case Surface.ROTATION_0:
                ret = 0;
                break;
            case Surface.ROTATION_90:
                ret = 270;
                break;
            case Surface.ROTATION_180:
                ret = 180;
                break;
            case Surface.ROTATION_270:
                ret = 90;
                break;
            default:
                // An unrecognized rotation yields -1, which is passed to listeners like any other
                // value whenever it differs from the last one.
                ret = -1;
        }
        LOGGER.d("getOrientation: " + ret);
        return ret;
    }

    public interface OrientationChangedListener {
        void onOrientationChanged(int orientation);
    }
}
