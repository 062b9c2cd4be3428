package com.garvevo.mobilesdk.publisher.model.internal;

/**
 * Where an ad view comes from.
 */
public enum AdType {
	/**
	 * The only value, so every ad view reports MEDIATION.
	 */
	MEDIATION
}
