/*
 * Lists the events that VideoPlayerFSM takes as triggers for its state transitions.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

public enum VideoEvent {
	PLAY,
	PAUSE,
	STOP,
	FINISH,
	TRIGGER_FULLSCREEN,
	CLOSE_FULLSCREEN,
	CLOSE_FULLSCREEN_PAUSED,
	SET_VIDEO_URL,
	ERROR,
	FULLSCREEN_OPENED,
	FULLSCREEN_CLOSED,
	FULLSCREEN_PAUSED_OPENED,
	FULLSCREEN_PAUSED_CLOSED
}
