package com.garvevo.mobilesdk.commons.log;

import android.util.Log;

import com.garvevo.mobilesdk.commons.API;
import com.garvevo.mobilesdk.commons.utils.SDKVersionProvider;

/**
 * This is a custom Logger build around Apples NSLog functionlity (using Androids Log).
 * It's possible to set the log level.
 * 
 *
 */
public class SDKLogger {
	/**
	 * The current log level.
	 * Only messages with the given level or above are logged.
	 */
	private static SDKLogLevel logLevel = SDKLogLevel.V;
	
	/**
	 * The name of the class to be logged as a prefix.
	 */
	private String className;
	
	/**
	 * The specific API prefix to log.
	 */
	private String prefix = "";
	
	/**
	 * Instantiates a new Logger for the given class, prefixed with the SDK versions
	 * @param aClass the Class that is used for logging
	 */
	private SDKLogger(Class<?> aClass){
		// Simple class name becomes the Android log tag.
		className = aClass.getSimpleName();
		
		// The prefix lists the API versions that are present, e.g. "[PUBLISHER_1.0|ANALYTICS_2.0]
		// " when both exist.
		String publisherVersion = SDKVersionProvider.getSDKVersion(API.PUBLISHER);
		String analyticsVersion = SDKVersionProvider.getSDKVersion(API.ANALYTICS);
		
		// Both API versions exist
		if (publisherVersion != null && analyticsVersion != null) {
			prefix = "[" + API.PUBLISHER.name() + "_" + publisherVersion + "|"
					+ API.ANALYTICS.name() + "_" + analyticsVersion + "]" + " ";
		}
		else if (analyticsVersion != null) {
			prefix = "[" + API.ANALYTICS.name() + "_" + analyticsVersion + "]" + " ";
		}
		
		if (analyticsVersion == null && publisherVersion != null) {
			prefix = "[" + API.PUBLISHER.name() + "_" + publisherVersion + "]" + " ";
		}
	}
	
	/**
	 * Sets the log level to the given level.
	 * Prevents null to be set as log level.
	 * 
	 * @param level the log level that should be set
	 */
	public static void setLogLevel(SDKLogLevel level) {
		// Null is ignored and the previous level stays. The level is static, so it applies to
		// every logger instance.
		if (level != null)
		logLevel = level;
	}
	
	/**
	 * Returns the current log level.
	 * 
	 * @return the current log level
	 */
	public static SDKLogLevel getLogLevel() {
		return logLevel;
	}
	
	
	/**
     * Send a DEBUG log message.
     * 
     * @param message the message you would like logged.
     */
	public void d(String message) {
		// Logs only when the configured level is V or D.
		if (logLevel.getLevel() <= SDKLogLevel.D.getLevel()) {
			Log.d(className, prefix + message);
		}
	}

	/**
     * Send a VERBOSE log message.
     * 
     * @param message the message you would like logged.
     */
	public void v(String message) {
		if (logLevel.getLevel() <= SDKLogLevel.V.getLevel()) {
			Log.v(className, prefix + message);
		}
	}

	/**
     * Send an INFO log message.
     * 
     * @param message the message you would like logged.
     */
	public void i(String message) {
		if (logLevel.getLevel() <= SDKLogLevel.I.getLevel()) {
			Log.i(className, prefix + message);
		}
	}

	/**
     * Send a WARN log message.
     * 
     * @param message the message you would like logged.
     */
	public void w(String message) {
		if (logLevel.getLevel() <= SDKLogLevel.W.getLevel()) {
			Log.w(className, prefix + message);
		}
	}
	
	/**
     * Send an ERROR log message.
     * 
     * @param message the message you would like logged.
     */
	public void e(String message) {
		// Logged at every level except OFF.
		if (logLevel.getLevel() <= SDKLogLevel.E.getLevel()) {
			Log.e(className, prefix + message);
		}
	}
	
	/**
	 * Same level checks as the one-argument forms, with the throwable's stack trace added.
	 */
	public void d(String message, Throwable t) {
		if (logLevel.getLevel() <= SDKLogLevel.D.getLevel()) {
			Log.d(className, prefix + message, t);
		}
	}

	public void e(String message, Throwable t) {
		if (logLevel.getLevel() <= SDKLogLevel.E.getLevel()) {
			Log.e(className, prefix + message, t);
		}
	}

	public void w(String message, Throwable t) {
		if (logLevel.getLevel() <= SDKLogLevel.W.getLevel()) {
			Log.w(className, prefix + message, t);
		}
	}
	
	/**
	 * Provides an instance of the SDKLogger
	 * @param aClass the Class to be used for the Logger
	 * @return an instance of the SDKLogger
	 */
	public static SDKLogger getInstance(Class<?> aClass){
		// A new logger on every call, each building its own prefix from the current SDK versions.
		return new SDKLogger(aClass);
	}
}
