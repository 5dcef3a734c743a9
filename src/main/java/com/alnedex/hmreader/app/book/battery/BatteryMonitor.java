/*
 * Registers itself for the battery broadcast and forwards each intent to its single listener.
 * start must run before stop has any effect. start also replays the sticky intent at once, so the
 * listener gets the current state without waiting for the next change.
 */
package com.alnedex.hmreader.app.book.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Follows the battery: the system's sticky battery broadcast, passed on to the listener as it
 * comes (the current state first).
 */
public class BatteryMonitor extends BroadcastReceiver {

    public interface BatteryListener {
        void onBatteryChanged(Intent intent);
    }

    private BatteryListener listener;
    private Context context;

    public void setListener(BatteryListener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        // A second start while registered does nothing. The application context is kept so the
        // registration does not hold on to an activity.
        if (this.context == null) {
            this.context = context.getApplicationContext();
            // For this sticky action registerReceiver returns the last broadcast, or null if there
            // is none; that intent is fed through onReceive right away.
            Intent sticky = this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                onReceive(this.context, sticky);
            }
        }
    }

    public void stop() {
        if (context != null) {
            context.unregisterReceiver(this);
            // Cleared so that start can register again and a repeated stop does nothing.
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener the intent is dropped; a listener set after start misses the replayed
        // state.
        if (listener != null) {
            listener.onBatteryChanged(intent);
        }
    }
}
