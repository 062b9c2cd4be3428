package com.garvevo.mobilesdk.analytics.session;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class represents an analytics session that starts when the first
 * activity of an app is started and ends when the app is closed.
 * 
 * The session ends ten seconds after the last activity has stopped,
 * unless another activity is started in the meantime.
 *
 */
public class AnalyticsSession {
	/**
	 * The time to wait until the session ends after the
	 * application is closed.
	 */
	private static final int WAIT_TIME = 10000;
	
	/**
	 * The timer counting the time to wait when the
	 * application is closed or rotated.
	 */
	private Timer currentTimer;
	/**
	 * Single instance.
	 */
	private static AnalyticsSession instance = null;
	/**
	 * Current active activities.
	 */
	private static int activeScreens = 0;
	
	/**
	 * Private, so getInstance is the only way to obtain the session object.
	 */
	private AnalyticsSession(){}
	
	/**
	 * Get single instance.
	 * @return single instance
	 */
	public static AnalyticsSession getInstance(){
		// Created on the first call; every later call returns the same object.
		if(instance==null){
			instance = new AnalyticsSession();
		}
		return instance;	
	}

	/**
	 * Indicates that an activity has started, which would mean
	 * the application has also started if this is the first activity
	 * that is about to be shown.
	 * 
	 * @param callback A callback to signal the start of the session.
	 * @param googlePlayClickId An id to identify the source of the application download, can be null.
	 */
	public synchronized void onActivityStarted(final AnalyticsSessionCallback callback, final String googlePlayClickId){
		//first screen begins session
		if(activeScreens==0 && currentTimer == null){
			// Fires only when no screen is visible and no end timer is pending. A screen started
			// within WAIT_TIME of the last stop continues the same session without a new start.
			callback.onSessionStarted(googlePlayClickId);
		}
		
		//cancel a pending session end, e.g. after a screen rotation
		if(currentTimer!=null){
			currentTimer.cancel();
			currentTimer = null;
		}
		// Incremented after the check above, so the first start sees zero.
		activeScreens++;
	}
	
	/**
	 * Indicates that an activity has ended, which could mean that the
	 * application has also ended if this is the last active activity
	 * before the application turns dormant.
	 * 
	 * @param callback A callback to signal the end of the session.
	 * @param googlePlayClickId An id to identify the source of the application download, can be null.
	 */
	public synchronized void onActivityStopped(final AnalyticsSessionCallback callback, final String googlePlayClickId){
		//Last active screen, end session
		activeScreens--;
		if(activeScreens==0){
			//session end, start timer
			if(currentTimer!=null){
				// Any earlier timer is cancelled before it is replaced, so at most one session end
				// is pending.
				currentTimer.cancel();
			}
			currentTimer = new Timer();
			
			//schedule task to execute after a certain time, which could be cancelled if the application is resumed
			//in ten seconds, such as after rotating
			currentTimer.schedule(new TimerTask() {			
				@Override
				public void run() {
					// Re-checked when the timer fires on the Timer's own thread, under the session's
					// lock. If a screen started meanwhile, the session goes on and no end is reported.
					synchronized(AnalyticsSession.this){
						if(activeScreens==0){
							callback.onSessionEnded(googlePlayClickId);
							currentTimer = null;
						}
					}
				}
			}, WAIT_TIME);
		}
	}
}
