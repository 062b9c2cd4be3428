package com.garvevo.mobilesdk.publisher.vast.player.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be paused: onTick reports the time left while it runs,
 * onFinish is called once the time is used up. start() after pause() continues with the time left.
 * Subclasses are anonymous classes in NonLinearOverlay, so this class declares no fields or
 * methods under the names they use there (close, events, duration, ...).
 */
public abstract class NonLinearOverlayClock {

    private static final long TICK_INTERVAL_MILLIS = 500;

    private final Handler clockHandler = new Handler(Looper.getMainLooper());
    private long millisLeft;
    private long runningSince;
    private boolean running;

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is subtracted before deciding, so a tick that runs late still counts
            // the real time passed.
            updateMillisLeft();
            if (millisLeft <= 0) {
                running = false;
                onFinish();
                return;
            }
            onTick(millisLeft);
            // The next tick comes after at most 500 ms, sooner near the end. For example, with 200
            // ms left it waits 200 ms, so onFinish is not late.
            clockHandler.postDelayed(this, Math.min(TICK_INTERVAL_MILLIS, millisLeft));
        }
    };

    public NonLinearOverlayClock(long millisInFuture) {
        this.millisLeft = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts or resumes the countdown; does nothing while it runs.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        // uptimeMillis stops during deep sleep, so sleep time is not counted down.
        runningSince = SystemClock.uptimeMillis();
        // With zero or negative time left the tick is posted at once, and it then calls onFinish.
        clockHandler.postDelayed(tickRunnable, Math.max(0, Math.min(TICK_INTERVAL_MILLIS, millisLeft)));
    }

    public void pause() {
        if (!running) {
            return;
        }
        clockHandler.removeCallbacks(tickRunnable);
        // Saves the remaining time, so a later start() resumes from there.
        updateMillisLeft();
        running = false;
    }

    /**
     * Cancels the countdown; onFinish is not called.
     */
    public void stop() {
        clockHandler.removeCallbacks(tickRunnable);
        running = false;
    }

    private void updateMillisLeft() {
        long now = SystemClock.uptimeMillis();
        millisLeft -= now - runningSince;
        runningSince = now;
    }
}
