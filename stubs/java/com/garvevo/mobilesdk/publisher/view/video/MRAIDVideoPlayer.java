/*
 * Stand-in for the ad SDK's MRAID video player (part of the ad SDK core, not in this project).
 * MRAIDViewCallback only names its playback properties type.
 */
package com.garvevo.mobilesdk.publisher.view.video;

public class MRAIDVideoPlayer {

	/** Properties of one video playback requested by an ad. */
	public static class VideoPlaybackProperties {
	}
}
