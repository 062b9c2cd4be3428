/*
 * Keeps a table-driven state machine for the video player, starting in INIT. addRule stores a
 * Runnable per source state and event, and processEvent runs the entry for the current state. That
 * Runnable sets the target state and then runs the optional behavior. setCurrentState changes the
 * state directly and runs no behavior. An event with no rule for the current state is logged and
 * ignored.
 */
package com.garvevo.mobilesdk.publisher.vast.player;

import com.garvevo.mobilesdk.commons.log.SDKLogger;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class VideoPlayerFSM {
	
	private static final SDKLogger LOGGER = SDKLogger.getInstance(VideoPlayerFSM.class);
	
	private VideoState currentState=VideoState.INIT;
	
	private Map<VideoState,Map<VideoEvent,Runnable>> behaviors = new HashMap<VideoState, Map<VideoEvent,Runnable>>();
	
	public void setCurrentState(VideoState currentState) {
		this.currentState = currentState;
	}
	
	public VideoState getCurrentState(){
		return this.currentState;
	}
	
	/**
	 * Adding the same state and event again replaces the earlier rule, because the inner map is
	 * keyed by event.
	 */
	public void addRule(final VideoState fromState, final VideoEvent trigger, final VideoState toState, final Runnable behavior){
		Map<VideoEvent, Runnable> stateRules=behaviors.get(fromState);
		if(stateRules==null){
			stateRules=new HashMap<VideoEvent, Runnable>();
			behaviors.put(fromState, stateRules);
		}
		stateRules.put(trigger, new Runnable() {
			public void run() {
				LOGGER.d(MessageFormat.format("Event: {0}. Going from state {1} to {2}",trigger, fromState, toState));
				// The state is set before the behavior runs, so an event the behavior processes is
				// looked up from the new state.
				setCurrentState(toState);
				if(behavior!=null)
					behavior.run();
			}
		});
	}
	
	public void processEvent(VideoEvent trigger){
		Map<VideoEvent, Runnable> rules=behaviors.get(currentState);
		if(rules!=null){
			Runnable behavior=rules.get(trigger);
			if(behavior!=null){
				behavior.run();
				return;
			}
		}
		LOGGER.w(MessageFormat.format("No action defined for event {0} in state {1}. Ignoring event.", trigger, currentState));
	}
}
