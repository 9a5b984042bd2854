package com.garrotor.advert;

import android.os.Handler;
import android.os.Looper;

/**
 * A timer on the main looper that calls {@link #onTimeout()} once or repeatedly.
 */
public abstract class DelayedTask {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long period = -1;

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (period > 0) {
                handler.postDelayed(this, period);
            }
            onTimeout();
        }
    };

    public abstract void onTimeout();

    /**
     * Calls onTimeout once after the delay; replaces any earlier start.
     */
    public void start(long delayMs) {
        cancel();
        handler.postDelayed(runnable, delayMs);
    }

    /**
     * Calls onTimeout every period, the first time after one period.
     */
    public void startRepeating(long periodMs) {
        cancel();
        period = periodMs;
        handler.postDelayed(runnable, periodMs);
    }

    public void cancel() {
        period = -1;
        handler.removeCallbacks(runnable);
    }
}
