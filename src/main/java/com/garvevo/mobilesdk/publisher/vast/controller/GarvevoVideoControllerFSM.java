/*
 * Table-driven state machine for a video controller. addRule registers, for a source state and an
 * event, a transition to a target state with an optional action, and processEvent looks up the
 * current state's rule for an event and runs it. Listeners hear about every state change,
 * including changes made directly through setCurrentState. An event with no rule in the current
 * state is logged as a warning and otherwise ignored.
 */
package com.garvevo.mobilesdk.publisher.vast.controller;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GarvevoVideoControllerFSM {

	public enum GarvevoVideoControllerState {
		IDLE, PLAYING_AD, PLAYING_CONTENT, PAUSED_AD, PAUSED_CONTENT, FETCHING_ADS, PREPARED, PRE_PLAYING, WAITING_FOR_ADS;
	}

	public enum GarvevoVideoControllerEvent {
		PLAY, PAUSE, STOP, ERROR, PLAYBACK_COMPLETE, PREPARE, PREROLL, MIDROLL, POSTROLL, ADS_DOWNLOADED, NO_ADS, BROWSER, FULLSCREEN_ON, FULLSCREEN_OFF;
	}

	public static interface StateChangedListener {

		void onStateChanged(GarvevoVideoControllerState state);

	}

	private static final SDKLogger LOGGER = SDKLogger
			.getInstance(GarvevoVideoControllerFSM.class);

	private GarvevoVideoControllerState currentState = GarvevoVideoControllerState.IDLE;
	/**
	 * Outer key is the source state, inner key the triggering event; each value is the wrapper
	 * Runnable built by addRule, not the caller's behavior itself.
	 */
	private Map<GarvevoVideoControllerState, Map<GarvevoVideoControllerEvent, Runnable>> behaviors = new HashMap<GarvevoVideoControllerState, Map<GarvevoVideoControllerEvent, Runnable>>();
	private Set<StateChangedListener> listeners = new HashSet<StateChangedListener>();

	public void setCurrentState(GarvevoVideoControllerState currentState) {
		this.currentState = currentState;
		// Listeners are called even when the new state equals the old one, and in no defined order
		// since they sit in a HashSet.
		for (StateChangedListener listener : listeners) {
			listener.onStateChanged(currentState);
		}
	}

	public GarvevoVideoControllerState getCurrentState() {
		return currentState;
	}

	public void registerStateChangedListener(StateChangedListener listener) {
		listeners.add(listener);
	}

	public void removeStateChangedListener(StateChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A second rule for the same state and event replaces the first; toState is applied even when
	 * behavior is null.
	 */
	public void addRule(final GarvevoVideoControllerState fromState,
			final GarvevoVideoControllerEvent trigger,
			final GarvevoVideoControllerState toState, final Runnable behavior) {

		Map<GarvevoVideoControllerEvent, Runnable> stateRules = behaviors
				.get(fromState);
		if (stateRules == null) {
			stateRules = new HashMap<GarvevoVideoControllerEvent, Runnable>();
			behaviors.put(fromState, stateRules);
		}
		stateRules.put(trigger, new Runnable() {

			@Override
			public void run() {

				LOGGER.d(MessageFormat
						.format("Event: {0}. Going from state {1} to {2}",
								trigger, fromState, toState));

				// The state changes and listeners are notified before the behavior runs, so the
				// behavior already sees toState and any processEvent call it makes is resolved
				// from the new state.
				setCurrentState(toState);
				if (behavior != null) {
					behavior.run();
				}
			}
		});
	}

	public void processEvent(GarvevoVideoControllerEvent trigger) {
		Map<GarvevoVideoControllerEvent, Runnable> rules = behaviors
				.get(currentState);
		if (rules != null) {
			Runnable behavior = rules.get(trigger);
			if (behavior != null) {
				behavior.run();
				return;
			}

		}

		LOGGER.w(MessageFormat
				.format("No action defined for event {0} in state {1}. Ignoring event.",
						trigger, currentState));
	}

}
