/*
 * Receives the click id given to checkFirstStart once the first-start flag is cleared.
 */
package com.garvevo.mobilesdk.analytics.persistence;

public interface SDKPreferencesCallback {
	   public void onFinish(String googlePlayClickId);
}
