/*
 * Lists the states that VideoPlayerFSM moves between, starting from INIT.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

public enum VideoState {
	INIT,
	PLAYING,
	PAUSED,
	FINISHED,
	PLAYING_FULLSCREEN,
	PAUSED_FULLSCREEN,
	GOING_TO_FULLSCREEN,
	CLOSING_FULLSCREEN
}
