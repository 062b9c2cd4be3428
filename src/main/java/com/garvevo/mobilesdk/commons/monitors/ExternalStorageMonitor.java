package com.garvevo.mobilesdk.commons.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

/**
 * This class monitors whether the external storage is available for
 * reading and writing.
 * 
 */
public class ExternalStorageMonitor extends BroadcastReceiver {
	private static SDKLogger LOGGER = SDKLogger
			.getInstance(ExternalStorageMonitor.class);

	/** Indicate whether the storage can be used. */
	private boolean mExternalStorageAvailable = false;

	/** Indicate whether the storage can be used for reading and writing. */
	private boolean mExternalStorageWriteable = false;

	/** Indicate whether the monitor has been registered. */
	private boolean isRegistered = false;

	/** Indicate whether the monitor has been destroyed. */
	private boolean isDestroyed = false;

	/**
	 * Get information about the Activity or Service.
	 */
	private Context context;

	/** The listener to get the storage changed event. */
	private StorageChangedCallback storageChangedCallback;

	/**
	 * Fire this function when external storage is available for use.
	 * */
	public interface StorageChangedCallback {
		/**
		 * Fire this function when external storage is available for use.
		 * 
		 * @param externalStorageAvailable
		 *            {@code true} if storage can be available for use
		 * @param externalStorageWriteable
		 *            {@code true} if storage can be used for reading and
		 *            writing.
		 * */
		void onStorageChanged(boolean externalStorageAvailable,
				boolean externalStorageWriteable);
	}

	/**
	 * Package-private and built by DeviceMonitors. Nothing is registered until
	 * startWatchingExternalStorage.
	 */
	ExternalStorageMonitor(Context context) {
		this.context = context;
	}

	/**
	 * Set the external storage state.
	 * */
	private void updateExternalStorageState() {
		// Maps the storage state to two flags: mounted gives both true, read-only gives available
		// only, any other state gives both false.
		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mExternalStorageAvailable = mExternalStorageWriteable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				mExternalStorageAvailable = true;
				mExternalStorageWriteable = false;
			} else {
				mExternalStorageAvailable = mExternalStorageWriteable = false;
			}

			// The callback gets every update, even if the flags did not change.
			if (storageChangedCallback != null) {
				storageChangedCallback.onStorageChanged(
						mExternalStorageAvailable, mExternalStorageWriteable);
			}
		} catch (Exception e) {
			LOGGER.w("Exception in ExternalStorageMonitor.", e);
		}
	}

	/**
	 * Get status of storage availability for use.
	 * 
	 * @return {@code true} means storage can be available for use
	 * */
	public boolean ismExternalStorageAvailable() {
		return mExternalStorageAvailable;
	}

	/**
	 * Get status of storage can be used for reading and writing.
	 * 
	 * @return {@code true} means storage can be used for reading and writing.
	 * */
	public boolean ismExternalStorageWriteable() {
		return mExternalStorageWriteable;
	}

	/**
	 * Registers this BroadcastReceiver to start listening to external storage changes.
	 */
	public synchronized void startWatchingExternalStorage() {
		try {
			// Does nothing once registered or after stop; a stopped monitor is never registered
			// again.
			if (isRegistered || isDestroyed)
				return;

			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			// Media broadcasts carry the storage path as a file URI and match only with this scheme.
			filter.addDataScheme("file");
			// Only mount and removal broadcasts trigger a refresh.
			context.registerReceiver(this, filter);
			// The state is read at once, so the flags are valid before the first broadcast.
			updateExternalStorageState();
			isRegistered = true;
			LOGGER.d("ExternalStorageMonitor started.");
		} catch (IllegalArgumentException e) {
			LOGGER.w("Exception in ExternalStorageMonitor.", e);
		} catch (Exception e) {
			LOGGER.w("Exception in ExternalStorageMonitor.", e);
		}
	}

	/**
	 * Unregisters the receiver again.
	 */
	public synchronized void stopWatchingExternalStorage() {
		try {
			// Set before the registration check, so stopping also blocks any later start, even if
			// the monitor never started.
			isDestroyed = true;
			if (!isRegistered) {
				return;
			}

			// Guarded by isRegistered because unregistering a receiver that is not registered
			// throws IllegalArgumentException.
			context.unregisterReceiver(this);
			isRegistered = false;
			LOGGER.d("ExternalStorageMonitor stopped.");

		} catch (IllegalArgumentException e) {
			LOGGER.w("Exception in ExternalStorageMonitor.", e);
		} catch (Exception e) {
			LOGGER.w("Exception in ExternalStorageMonitor.", e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LOGGER.i("Storage: " + intent.getData());
		updateExternalStorageState();
	}

	/**
	 * Set a callback to take action when storage state changed.
	 * 
	 * @param storageChangedCallback
	 *            {@code StorageChangedCallback}.
	 * */
	public void setStorageChangedCallback(
			StorageChangedCallback storageChangedCallback) {
		// Stored before watching starts, so on a fresh monitor the callback hears the first state
		// read. After stop the callback is ignored.
		if (!isDestroyed) {
			this.storageChangedCallback = storageChangedCallback;
			startWatchingExternalStorage();
		}
	}
}
