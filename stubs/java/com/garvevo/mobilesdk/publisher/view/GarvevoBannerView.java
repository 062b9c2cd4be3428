/*
 * Stand-in for the ad SDK's banner view (the ad serving core is not part of this project).
 * load() "delivers" a plain placeholder ad on the next frame and reports onAdSuccess;
 * stop() cancels a pending load, so no callback follows it.
 */
package com.garvevo.mobilesdk.publisher.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;

public class GarvevoBannerView extends FrameLayout {

	private GarvevoAdConfiguration adConfiguration;
	private GarvevoBannerViewCallback viewCallback;

	private final Runnable deliverAd = new Runnable() {
		@Override
		public void run() {
			removeAllViews();
			TextView placeholder = new TextView(getContext());
			placeholder.setText("Anzeige (Platzhalter)");
			placeholder.setTextColor(Color.WHITE);
			placeholder.setGravity(Gravity.CENTER);
			addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if (viewCallback != null) {
				viewCallback.onAdSuccess();
			}
		}
	};

	public GarvevoBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdConfiguration(GarvevoAdConfiguration adConfiguration) {
		this.adConfiguration = adConfiguration;
	}

	public GarvevoAdConfiguration getAdConfiguration() {
		return adConfiguration;
	}

	public void setViewCallback(GarvevoBannerViewCallback viewCallback) {
		this.viewCallback = viewCallback;
	}

	public void load() {
		removeCallbacks(deliverAd);
		post(deliverAd);
	}

	public void stop() {
		removeCallbacks(deliverAd);
	}
}
