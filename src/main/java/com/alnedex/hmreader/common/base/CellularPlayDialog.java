/*
 * Gates playback on the connection type through a process-wide flag. show answers at once when no
 * consent is needed, and otherwise shows a two-button dialog whose buttons dismiss it and report
 * the choice. Agreeing sets the static flag, so later calls in the same process skip the dialog.
 * Cancelling sets nothing, so the next call asks again.
 */
package com.alnedex.hmreader.common.base;

import android.app.Activity;
import android.view.View;

import com.iflytek.lab.dialog.AlertDialog;
import com.iflytek.lab.util.IflyHelper;
import com.alnedex.hmreader.R;

/**
 * Asks before playing over a mobile network. On Wi-Fi, without a network (the file or an offline
 * voice may still play) or once the user has agreed in this run of the app, the callback hears
 * true at once; otherwise a dialog asks, and the callback hears true (play now) or false (do not
 * start).
 */
public class CellularPlayDialog {

    /**
     * Static and never saved, so consent lasts only until the process ends.
     */
    private static boolean cellularAllowed = false;

    public interface PlayerStartCallback {
        void onResult(boolean playNow);
    }

    public static void show(Activity activity, int titleRes, int messageRes, final PlayerStartCallback callback) {
        if (callback == null) {
            // Without a callback no answer could be delivered, so nothing is shown.
            return;
        }
        // Checks prior consent, then no connection, then Wi-Fi. Only a connection that is not
        // Wi-Fi, without consent, reaches the dialog.
        if (cellularAllowed || !IflyHelper.isConnectNetwork(activity) || IflyHelper.isWifiConnect(activity)) {
            callback.onResult(true);
            return;
        }
        final AlertDialog dialog = new AlertDialog(activity);
        dialog.setTitle(titleRes);
        dialog.setMessage(messageRes);
        dialog.setLeftButton(R.string.play_under_cellular_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onResult(false);
            }
        });
        dialog.setRightButton(R.string.play_under_cellular_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cellularAllowed = true;
                dialog.dismiss();
                callback.onResult(true);
            }
        });
        dialog.show();
    }
}
