/*
 * Checks the video controller's state machine, where each rule maps a state and an event to a new
 * state plus an optional behavior. A registered listener hears every state change, and events that
 * have no rule for the current state change nothing. The listener and the behaviors write into one
 * list, so the final assertion checks how they interleave. The order it expects shows that the
 * state is switched and announced before the behavior runs, and that an event raised inside a
 * behavior is handled before the outer call returns.
 */
package com.garvevo.mobilesdk.publisher.vast.controller;

import static org.junit.Assert.assertEquals;

import com.garvevo.mobilesdk.publisher.vast.controller.GarvevoVideoControllerFSM.GarvevoVideoControllerEvent;
import com.garvevo.mobilesdk.publisher.vast.controller.GarvevoVideoControllerFSM.GarvevoVideoControllerState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GarvevoVideoControllerFSMTest {

    @Test
    public void followsItsRulesAndIgnoresEventsWithoutARule() {
        final GarvevoVideoControllerFSM fsm = new GarvevoVideoControllerFSM();
        // Holds both states from the listener and strings from the behavior, in order of arrival,
        // so one list comparison checks their relative order.
        final List<Object> seen = new ArrayList<Object>();
        fsm.registerStateChangedListener(new GarvevoVideoControllerFSM.StateChangedListener() {
            @Override
            public void onStateChanged(GarvevoVideoControllerState state) {
                seen.add(state);
            }
        });
        fsm.addRule(GarvevoVideoControllerState.IDLE, GarvevoVideoControllerEvent.PREPARE,
                GarvevoVideoControllerState.FETCHING_ADS, new Runnable() {
                    @Override
                    public void run() {
                        // The behavior runs in the new state and may raise the next event.
                        seen.add("fetch in " + fsm.getCurrentState());
                        // Raising ADS_DOWNLOADED here moves the machine from FETCHING_ADS to
                        // PREPARED inside this same processEvent call, which is why PREPARED
                        // follows the "fetch in" entry in the expected list.
                        fsm.processEvent(GarvevoVideoControllerEvent.ADS_DOWNLOADED);
                    }
                });
        fsm.addRule(GarvevoVideoControllerState.FETCHING_ADS, GarvevoVideoControllerEvent.ADS_DOWNLOADED,
                GarvevoVideoControllerState.PREPARED, null);
        fsm.addRule(GarvevoVideoControllerState.PREPARED, GarvevoVideoControllerEvent.PREROLL,
                GarvevoVideoControllerState.PLAYING_CONTENT, null);
        // Same state and event as the rule above. The assertion further down expects PLAYING_AD,
        // so this later rule replaces the earlier one rather than adding a second target.
        fsm.addRule(GarvevoVideoControllerState.PREPARED, GarvevoVideoControllerEvent.PREROLL,
                GarvevoVideoControllerState.PLAYING_AD, null);
        fsm.addRule(GarvevoVideoControllerState.PLAYING_AD, GarvevoVideoControllerEvent.PAUSE,
                GarvevoVideoControllerState.PAUSED_AD, null);

        // IDLE has no rule for PLAY, so the state stays IDLE and the listener is not called. The
        // expected list therefore starts with FETCHING_ADS.
        fsm.processEvent(GarvevoVideoControllerEvent.PLAY);
        assertEquals(GarvevoVideoControllerState.IDLE, fsm.getCurrentState());

        fsm.processEvent(GarvevoVideoControllerEvent.PREPARE);
        fsm.processEvent(GarvevoVideoControllerEvent.PREROLL);
        // PLAYING_AD has no rule for STOP, so the event is ignored and the state set by PREROLL
        // stands.
        fsm.processEvent(GarvevoVideoControllerEvent.STOP);
        assertEquals(GarvevoVideoControllerState.PLAYING_AD, fsm.getCurrentState());
        fsm.processEvent(GarvevoVideoControllerEvent.PAUSE);

        // Trace: PREPARE gives FETCHING_ADS, then the behavior's line, then the nested PREPARED.
        // PREROLL gives PLAYING_AD and PAUSE gives PAUSED_AD. The ignored PLAY and STOP leave no
        // entries.
        assertEquals(Arrays.<Object>asList(GarvevoVideoControllerState.FETCHING_ADS, "fetch in FETCHING_ADS",
                GarvevoVideoControllerState.PREPARED, GarvevoVideoControllerState.PLAYING_AD,
                GarvevoVideoControllerState.PAUSED_AD), seen);
    }
}
