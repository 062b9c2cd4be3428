package com.garvevo.mobilesdk.analytics.session;

/**
 * A callback interface for when the session starts and ends.
 *
 */
public interface AnalyticsSessionCallback {
	/**
	 * Fired when the session starts, e.g. when an application was just opened.
	 * @param googlePlayClickId An id to identify the source of the application download, can be null.
	 */
	public void onSessionStarted(String googlePlayClickId);
	/**
	 * Fired when the session ends, e.g. when an application was just closed.
	 * @param googlePlayClickId An id to identify the source of the application download, can be null.
	 */
	public void onSessionEnded(String googlePlayClickId);
}
