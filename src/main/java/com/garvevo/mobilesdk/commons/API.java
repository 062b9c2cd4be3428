package com.garvevo.mobilesdk.commons;

/**
 * Different APIs that can be accessed
 * 
 */
public enum API {
	/**
	 * Publisher API
	 */
	PUBLISHER,

	/**
	 * Analytics API
	 */
	ANALYTICS
}
