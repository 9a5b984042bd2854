/*
 * Debounces Bluetooth adapter state broadcasts on the main looper. Each ACTION_STATE_CHANGED
 * broadcast cancels any pending delivery and schedules a new one 3000 ms later, so the listener
 * sees only the last state of a burst. Other actions are ignored.
 */
package com.elnotec.system.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * A simple receiver that forwards changes of the user's Bluetooth setting to a listener
 * after a short delay.
 */
public final class BluetoothStateReceiver extends BroadcastReceiver {

    private BluetoothStateListener stateListener;
    private DelayedStateChange      pendingChange;
    private Handler                 handler;

    /**
     * Carries one captured state, so a later broadcast can cancel this exact runnable through
     * removeCallbacks.
     */
    final class DelayedStateChange implements Runnable {

        private int state;

        DelayedStateChange(int state) {
            this.state = state;
        }

        @Override
        public final void run() {
            stateListener.onBluetoothStateChanged(this.state);
        }
    }

    public BluetoothStateReceiver(Context context, BluetoothStateListener listener) {
        super();
        this.stateListener = listener;
        this.handler = new Handler(context.getMainLooper());
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // Example: OFF and then ON arrive 1 s apart. The OFF runnable is removed, and ON is
            // delivered 3 s after the second broadcast.
            handler.removeCallbacks(this.pendingChange);

            // A broadcast without the extra yields BluetoothAdapter.ERROR, which is passed on
            // unchanged.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);

            this.pendingChange = new DelayedStateChange(state);
            handler.postDelayed(this.pendingChange, 3000);
        } // ignore anything that's not a state change
    }
}
