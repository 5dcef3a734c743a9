/*
 * Turns a battery broadcast into a fill width in pixels for the fragment's battery indicator,
 * skipping the update while that view is absent.
 */
package com.alnedex.hmreader.app.book.controller;

import android.content.Intent;
import android.os.BatteryManager;

import com.alnedex.hmreader.app.book.battery.BatteryMonitor;

class BatteryLevelReceiver implements BatteryMonitor.BatteryListener {
    final BookReadFragment fragment;

    BatteryLevelReceiver(BookReadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if(fragment.batteryView != null) {
            // The fill spans the view width minus 4 pixels on each side, scaled by level/scale.
            // Example: width 48, level 50, scale 100 give 40*50/100 = 20. A missing level reads as
            // 0, which leaves the fill empty.
            int levelWidth = level * (fragment.batteryView.getLayoutParams().width - 4 - 4) / scale;
            fragment.batteryView.setLevel(levelWidth);
        }
    }
}
