/*
 * Runs a one-time first-start check on a background thread. It reads a flag from private shared
 * preferences. If the flag is still set, it saves false and then calls the callback with the given
 * click id. A later call that finds the committed false skips the callback.
 */
package com.garvevo.mobilesdk.analytics.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvevo.mobilesdk.commons.threading.SafeRunnable;

public class SDKPreferences {
	
	private static final String FIRST_START_KEY = "isFirstStart";
	private static final String SHARED_PREFERENCES_NAME = "Advertiser";

	public void checkFirstStart(final Context context, final SDKPreferencesCallback callback, final String googlePlayClickId) {
		new Thread(new SafeRunnable() {
			
			@Override
			public void safeRun() {
				SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
			    // A missing key reads as true, so a fresh install counts as a first start.
			    boolean isFirst = settings.getBoolean(FIRST_START_KEY, true);
			    if(isFirst) {
			        SharedPreferences.Editor editor = settings.edit();
			        editor.putBoolean(FIRST_START_KEY, false);
			        // commit() writes synchronously before the callback runs, which is acceptable
			        // here because this runs off the calling thread.
			        editor.commit();
			        callback.onFinish(googlePlayClickId);
			    }
			}
		}).start();
	}
}
