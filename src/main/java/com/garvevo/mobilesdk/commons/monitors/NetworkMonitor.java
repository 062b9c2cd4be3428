/*
 * Tracks device connectivity through the connectivity change broadcast and tells registered
 * listeners when availability flips. Registering a listener registers this receiver if it is not
 * already registered. Each broadcast then refreshes the stored availability flag and the cached
 * type string. Listeners hear about it only when the flag changed, or on the first check. Stopping
 * unregisters the receiver and marks the monitor destroyed for good, after which registering
 * listeners does nothing.
 */
package com.garvevo.mobilesdk.commons.monitors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkMonitor extends BroadcastReceiver {
	private static SDKLogger LOGGER = SDKLogger.getInstance(NetworkMonitor.class);
	private Context context;
	/**
	 * Last known availability; updateInternetAvailability compares it with a fresh reading to
	 * decide whether a change happened.
	 */
	private AtomicBoolean networkAvailable = new AtomicBoolean();
	/**
	 * Makes the very first availability check report a change, whatever the stored default of
	 * false.
	 */
	private boolean firstCall = true;
	private CopyOnWriteArraySet<NetworkMonitorListener> networkMonitorListeners = new CopyOnWriteArraySet<NetworkMonitorListener>();
	private ConnectivityManager mConnectivityManager;
	/**
	 * Cached label; null until the first update, then replaced on each broadcast.
	 */
	private String networkType;
	private boolean isRegistered = false;
	/**
	 * Once true, start refuses to register again, so a stopped monitor cannot be revived.
	 */
	private boolean isDestroyed = false;

	NetworkMonitor(Context context) {
		this.context = context;
		mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public interface NetworkMonitorListener {
		public void onNetworkStateChanged(boolean isNetworkAvailable);
	}

	public void registerNetworkMonitorListener(NetworkMonitorListener networkMonitorListener) {
		// The receiver is started before the listener is added, so it is registered by the time
		// the listener can be notified; startListeningNetworkState does nothing when already
		// registered.
		if(!isDestroyed) {
			startListeningNetworkState();
			networkMonitorListeners.add(networkMonitorListener);
		}
	}

	public void removeNetworkMonitorListener(NetworkMonitorListener networkMonitorListener) {
		networkMonitorListeners.remove(networkMonitorListener);
	}

	/**
	 * Could be one of the following values: "cell","wifi","offline","unknown"
	 */
	public String getNetworkType() {
		// The first call computes the type synchronously; later calls return what the last
		// broadcast stored.
		if (networkType == null) {
			updateNetworkType();
		}
		if (networkType == null){
			networkType = "wifi";
		}
		return networkType;
	}

	private void updateNetworkType() {
		LOGGER.d("Updating the network type...");
		NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
		// Kept when the network is neither unknown nor disconnected but its type is neither mobile
		// nor wifi; for example a connected ethernet network stays "unknown".
		networkType = "unknown";

		if(ni == null)
			networkType = "offline";
		else{
			// A connected or connecting network falls through to the default branch, where only
			// the transport type decides the label.
			switch(ni.getState()){
			case UNKNOWN:
				networkType = "unknown";
				break;
			case DISCONNECTED:
				networkType = "offline";
				break;
			default:
				final int type = ni.getType();
				if(type == ConnectivityManager.TYPE_MOBILE){
					networkType = "cell";
				}else if(type == ConnectivityManager.TYPE_WIFI){
					networkType = "wifi";
				}
			}
		}

		LOGGER.d("Network type: " + networkType);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Must run before notifying so that listeners read the updated flag.
			boolean stateChanged = updateInternetAvailability();
			LOGGER.d("Connectivity changed. Network available: " + networkAvailable.get());
			updateNetworkType();
			// A broadcast that leaves availability unchanged, such as switching from wifi to cell
			// while staying connected, only refreshes the type and notifies nobody.
			if(!networkMonitorListeners.isEmpty() && stateChanged) {
				LOGGER.d("Notifying listeners.");
				for(NetworkMonitorListener networkMonitorListener : networkMonitorListeners) {
					networkMonitorListener.onNetworkStateChanged(networkAvailable.get());
				}
			}
			else {
				LOGGER.d("Skipping listeners notification, connectivity has the same state.");
			}
		} catch (Exception e) {
			LOGGER.w("Exception in NetworkMonitor.", e);
		}
	} 

	public synchronized void startListeningNetworkState() {
		try {
			if(!isRegistered && !isDestroyed) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(this, intentFilter);
				// Reads availability right away and consumes firstCall, so later broadcasts notify
				// only when availability differs from this reading.
				updateInternetAvailability(); 
				// Set only after registration succeeds, so a failed registerReceiver leaves the
				// monitor free to retry.
				isRegistered = true;
				LOGGER.d("NetworkMonitor started: " + hashCode());
			}
		} catch (IllegalArgumentException e) {
			LOGGER.w("Exception in NetworkMonitor.", e);
		}
		catch (Exception e) {
			LOGGER.w("Exception in NetworkMonitor.", e);
		}
	}

	public synchronized void stopListeningNetworkState() {
		try {
			// Marked destroyed before unregistering, so that even if unregisterReceiver throws,
			// the monitor will not be registered again.
			isDestroyed = true;

			if(isRegistered) {
				context.unregisterReceiver(this);
				isRegistered = false;
				LOGGER.d("NetworkMonitor stopped.");
			}
		}
		catch(IllegalArgumentException e) {
			LOGGER.w("Exception in NetworkMonitor.", e);
		}
		catch(Exception e) {
			LOGGER.w("Exception in NetworkMonitor.", e);
		}
	}

	public boolean isDeviceConnected() {
		boolean result = false;

		try
		{
			// Read fresh without touching the stored state, so the next broadcast still sees the change.
			NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
			result = activeNetwork != null && activeNetwork.isConnected();
		}
		catch(Exception e)
		{
			LOGGER.w("Exception in NetworkMonitor.", e);
		}

		return result;
	}

	private boolean updateInternetAvailability(){
		try {
			boolean currentNetworkState = networkAvailable.get();

			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected())
				networkAvailable.set(true);
			else
				networkAvailable.set(false);

			// Example: stored false, device now connected and not the first call gives true;
			// stored true and still connected gives false.
			boolean stateChanged = firstCall || currentNetworkState != networkAvailable.get();

			if(firstCall)
				firstCall = false;

			return stateChanged;
		}
		catch (Exception e) {
			LOGGER.w("Exception in NetworkMonitor.", e);
		}

		// A failure while reading connectivity counts as no change, so listeners are not notified.
		return false;
	}
}
