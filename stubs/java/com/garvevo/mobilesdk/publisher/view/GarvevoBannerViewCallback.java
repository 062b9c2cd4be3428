/*
 * Stand-in for the ad SDK's banner callback (the ad serving core is not part of this project).
 */
package com.garvevo.mobilesdk.publisher.view;

import android.view.ViewGroup;

public interface GarvevoBannerViewCallback {
	void onAdLeave();

	void onAdSuspend();

	void onAdResume();

	void onAdResize(ViewGroup.LayoutParams layoutParams);

	void onAdDefault();

	void onAdSuccess();

	void onAdFailure();

	void onCustomMediation();
}
