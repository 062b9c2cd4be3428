package com.garvevo.mobilesdk.commons.location;

/**
 * To define which location provider to be used.
 * 
 */
public enum LocationProviderType {
	/**
	 * GPS provider
	 */
	GPS,
	
	/**
	 * Network location provider
	 */
	NETWORK
}
