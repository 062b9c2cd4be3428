/*
 * Checks the video player's state machine, where a rule per state and event gives the next state
 * and an optional behavior. Events with no rule for the current state are ignored, including a
 * repeated event. A behavior sees the new state and may raise another event, which is handled
 * within the same call.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFSMTest {

    @Test
    public void followsItsRulesAndIgnoresEventsWithoutARule() {
        final VideoPlayerFSM fsm = new VideoPlayerFSM();
        // Records only behavior runs. States are checked through getCurrentState.
        final List<String> behaviors = new ArrayList<String>();
        fsm.addRule(VideoState.INIT, VideoEvent.PLAY, VideoState.PLAYING, new Runnable() {
            @Override
            public void run() {
                behaviors.add("start in " + fsm.getCurrentState());
            }
        });
        fsm.addRule(VideoState.PLAYING, VideoEvent.PAUSE, VideoState.PAUSED, null);
        fsm.addRule(VideoState.PAUSED, VideoEvent.PLAY, VideoState.PLAYING, null);
        fsm.addRule(VideoState.PLAYING, VideoEvent.TRIGGER_FULLSCREEN, VideoState.GOING_TO_FULLSCREEN, new Runnable() {
            @Override
            public void run() {
                // Moves GOING_TO_FULLSCREEN on to PLAYING_FULLSCREEN before
                // processEvent(TRIGGER_FULLSCREEN) returns, so the check right after it sees the
                // final state.
                fsm.processEvent(VideoEvent.FULLSCREEN_OPENED);
            }
        });
        fsm.addRule(VideoState.GOING_TO_FULLSCREEN, VideoEvent.FULLSCREEN_OPENED, VideoState.PLAYING_FULLSCREEN, null);
        fsm.addRule(VideoState.PLAYING_FULLSCREEN, VideoEvent.FINISH, VideoState.FINISHED, null);

        // INIT has no rule for FINISH, so nothing happens.
        fsm.processEvent(VideoEvent.FINISH);
        assertEquals(VideoState.INIT, fsm.getCurrentState());

        fsm.processEvent(VideoEvent.PLAY);
        fsm.processEvent(VideoEvent.PAUSE);
        // The second PAUSE finds PAUSED, which has no rule for PAUSE, so the state stays PAUSED.
        fsm.processEvent(VideoEvent.PAUSE);
        assertEquals(VideoState.PAUSED, fsm.getCurrentState());
        // This PLAY uses the PAUSED rule, which has no behavior, so the start behavior from INIT
        // does not run again.
        fsm.processEvent(VideoEvent.PLAY);
        fsm.processEvent(VideoEvent.TRIGGER_FULLSCREEN);
        assertEquals(VideoState.PLAYING_FULLSCREEN, fsm.getCurrentState());
        fsm.processEvent(VideoEvent.FINISH);
        // FINISHED has no rules, so PLAY is ignored and the state stays FINISHED.
        fsm.processEvent(VideoEvent.PLAY);

        assertEquals(VideoState.FINISHED, fsm.getCurrentState());
        // Exactly one behavior entry: only the first PLAY from INIT ran a behavior, and it already
        // saw PLAYING.
        assertEquals(Arrays.asList("start in PLAYING"), behaviors);
    }
}
