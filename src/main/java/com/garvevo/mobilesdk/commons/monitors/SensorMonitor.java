/*
 * Shares one sensor callback among listeners for the accelerometer and the magnetic field sensor.
 * Registering a listener adds it to one common set and starts the matching sensor if that sensor
 * is not already running. Every listener then receives events from whichever sensors are active,
 * not only the one it registered for. Both sensors stay on until the set empties, and at that
 * point either remove method stops both. stopMonitors stops the sensors and marks the monitor
 * destroyed, so no further listeners are accepted.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SensorMonitor {
    private final static SDKLogger LOGGER = SDKLogger.getInstance(SensorMonitor.class);

    /**
     * One set for both sensor kinds; listeners tell events apart by the sensor carried in each
     * SensorEvent.
     */
    private Set<SensorEventListener> listeners = new CopyOnWriteArraySet<SensorEventListener>();
    private SensorManager sensorManager;
    private boolean isDestroyed = false;
    /**
     * The stop methods check these flags, while the start methods check whether the sensor field
     * is null; each flag is set and cleared together with its field.
     */
    private boolean isAccMonitorStarted = false;
    private boolean isMagneticMonitorStarted = false;

    private Sensor accelerometerSensor;
    private Sensor magneticSensor;
    SensorMonitor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private synchronized void startAccelerometerMonitor(final int sensorDelay) {
        // When the sensor is already running, the new sensorDelay is ignored and the rate from the
        // first registration holds until the sensor is stopped; for example, registering at
        // SENSOR_DELAY_UI and then at SENSOR_DELAY_FASTEST keeps the UI rate.
        if (accelerometerSensor == null) {
            List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            // On a device without this sensor, the field stays null and the flag false, so each
            // later registration repeats the lookup, and the listener stays in the set without
            // receiving events.
            if (list.size() > 0) {
                accelerometerSensor = list.get(0);
                sensorManager.registerListener(sensorEventListener, accelerometerSensor, sensorDelay);
                isAccMonitorStarted = true;
                LOGGER.d("SensorMonitor Accelerometer monitoring started.");
            }
        }
    }

    private synchronized void stopAccelerometerMonitor() {
        if (isAccMonitorStarted) {
            sensorManager.unregisterListener(sensorEventListener, accelerometerSensor);
            // Clearing the field lets a later start look the sensor up again and register it with
            // the new delay.
            accelerometerSensor = null;
            isAccMonitorStarted = false;
            LOGGER.d("SensorMonitor Accelerometer monitoring stopped.");
        }
    }

    private synchronized void startMagneticFieldMonitor(final int sensorDelay) {
        if (magneticSensor == null) {
            final List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (list.size() > 0) {
                magneticSensor = list.get(0);
                sensorManager.registerListener(sensorEventListener, magneticSensor, sensorDelay);
                isMagneticMonitorStarted = true;
                LOGGER.d("SensorMonitor Magnetic field monitoring started.");
            }
        }
    }

    private synchronized void stopMagneticFieldMonitor() {
        if (isMagneticMonitorStarted) {
            sensorManager.unregisterListener(sensorEventListener, magneticSensor);
            magneticSensor = null;
            isMagneticMonitorStarted = false;
            LOGGER.d("SensorMonitor Magnetic field monitoring stopped.");
        }
    }

    public void registerAccelerometerListener(SensorEventListener listener, final int sensorDelay) {
        if (!isDestroyed) {
            try {
                // Added before starting, so the listener is already in the set when the first
                // event arrives.
                listeners.add(listener);
                startAccelerometerMonitor(sensorDelay);
            } catch (IllegalStateException e) {
                LOGGER.w("Exception in SensorMonitor.", e);
            } catch (Exception e) {
                LOGGER.w("Exception in SensorMonitor.", e);
            }
        }
    }

    public void removeAcclerometerListener(SensorEventListener listener) {
        try {
            listeners.remove(listener);
            // Stops nothing while other listeners remain, even if they registered for the other
            // sensor; both sensors go off together only when the last listener leaves.
            if (listeners.isEmpty()) {
                stopAccelerometerMonitor();
                stopMagneticFieldMonitor();
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in SensorMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in SensorMonitor.", e);
        }
    }

    public void registerMagneticFieldListener(SensorEventListener listener, final int sensorDelay) {
        if (!isDestroyed) {
            try {
                listeners.add(listener);
                startMagneticFieldMonitor(sensorDelay);
            } catch (IllegalStateException e) {
                LOGGER.w("Exception in SensorMonitor.", e);
            } catch (Exception e) {
                LOGGER.w("Exception in SensorMonitor.", e);
            }
        }
    }

    public void removeMagneticFieldListener(SensorEventListener listener) {
        try {
            listeners.remove(listener);
            if (listeners.isEmpty()) {
                stopMagneticFieldMonitor();
                stopAccelerometerMonitor();
            }
        } catch (IllegalStateException e) {
            LOGGER.w("Exception in SensorMonitor.", e);
        } catch (Exception e) {
            LOGGER.w("Exception in SensorMonitor.", e);
        }
    }

    public synchronized void stopMonitors() {
        // Runs once; the flag blocks later registrations, but the listener set is left as is.
        if (!isDestroyed) {
            isDestroyed = true;
            stopAccelerometerMonitor();
            stopMagneticFieldMonitor();
        }
    }

    /**
     * A single callback registered with SensorManager for both sensors; it passes each event to
     * every listener in the set, in iteration order.
     */
    private SensorEventListener sensorEventListener= new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            for (final SensorEventListener listener : listeners)
                listener.onSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            for (final SensorEventListener listener : listeners)
                listener.onAccuracyChanged(sensor, accuracy);
        }
    };
}
