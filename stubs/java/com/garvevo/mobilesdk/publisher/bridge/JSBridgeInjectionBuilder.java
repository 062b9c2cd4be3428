/*
 * Stand-in for the ad SDK's JavaScript bridge builder (part of the ad SDK core, not in this
 * project). It builds a script that hands the given view state and size (in DIP) to the page.
 */
package com.garvevo.mobilesdk.publisher.bridge;

import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnit;
import com.garvevo.mobilesdk.publisher.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.publisher.view.internal.ViewState;

public class JSBridgeInjectionBuilder {

	private final StringBuilder script = new StringBuilder();

	public JSBridgeInjectionBuilder appendState(ViewState state) {
		script.append("bridge.setState('").append(state.name().toLowerCase()).append("');");
		return this;
	}

	public JSBridgeInjectionBuilder appendSize(SizeUnit width, SizeUnit height) {
		script.append("bridge.setSize(").append(width.getValue(SizeUnitType.DIP)).append(',')
				.append(height.getValue(SizeUnitType.DIP)).append(");");
		return this;
	}

	public String buildInjectionString() {
		return script.toString();
	}
}
