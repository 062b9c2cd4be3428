package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.content.Context;
import android.widget.ImageButton;

import com.garvevo.mobilesdk.publisher.vast.model.creatives.NonLinearAds;

/**
 * Close button of a non-linear overlay. It stays invisible until the configured seconds until
 * dismissible have passed; the wait follows pause() and resume() of the overlay.
 */
public class NonLinearCloseButton extends ImageButton {

    private final NonLinearOverlayClock showClock;

    public NonLinearCloseButton(Context context, NonLinearAds.NonLinearConfig config) {
        super(context);
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        setVisibility(INVISIBLE);
        // Multiplying by the long 1000L keeps large second counts from overflowing int. For
        // example, 5 seconds gives a 5000 ms wait.
        showClock = new NonLinearOverlayClock(config.getSecondsUntilDismissible() * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                setVisibility(VISIBLE);
            }
        };
        showClock.start();
    }

    public void pause() {
        showClock.pause();
    }

    /**
     * After pause this continues with the time left. It does nothing while the clock is running.
     */
    public void resume() {
        showClock.start();
    }

    public void stop() {
        showClock.stop();
    }
}
