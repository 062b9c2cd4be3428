/*
 * Names points of video playback progress; the constants are not declared in playback order.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

public enum VideoProgress {
	START,
	MIDPOINT,
	END,
	FIRSTQUARTILE,
	THIRDQUARTILE
}
