/*
 * Owns a BatteryMonitor for one reading page. Setting a listener attaches it and starts monitoring
 * with the page's context, and release stops monitoring.
 */
package com.alnedex.hmreader.app.book.reader;

import android.content.Context;

import com.alnedex.hmreader.app.book.battery.BatteryMonitor;

/**
 * What a reading page follows besides the book: the battery, from setListener until release.
 */
public class ReadPageHelper {

    private final Context context;
    private final BatteryMonitor batteryMonitor = new BatteryMonitor();

    public ReadPageHelper(Context context) {
        this.context = context;
    }

    public void setListener(BatteryMonitor.BatteryListener listener) {
        // The listener is attached before start, so it is in place when monitoring begins.
        batteryMonitor.setListener(listener);
        batteryMonitor.start(context);
    }

    public void release() {
        // Needs to be called when the page goes away, because setListener started the monitor with
        // the page's context.
        batteryMonitor.stop();
    }
}
