package com.garvevo.mobilesdk.commons.log;

/**
 * A list of possible log levels used by the SDKLogger.
 * 
 *
 */
public enum SDKLogLevel {
	
	/**
	 * Ordered by level; a logger emits a message only at or above the set level.
	 */
	V(0), D(1), I(2), W(3), E(4), OFF(5);
	
	private int level;

	public int getLevel() {
		return level;
	}

	private SDKLogLevel(int level) {
		this.level = level;
	}
}
