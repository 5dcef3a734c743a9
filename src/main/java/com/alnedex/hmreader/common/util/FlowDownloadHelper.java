/*
 * Builds two simple dialogs. The first offers the data-traffic partner app: the installed flag
 * picks both the button label and what the button does, which is launching the app or installing
 * its cached installer. The second shows a gift result with one OK button.
 */
package com.alnedex.hmreader.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.FlowMsg;

/**
 * The offer to download through the data-traffic partner app (FlowMsg): open it when installed,
 * else install its downloaded installer.
 */
public class FlowDownloadHelper {

    /**
     * apkPath is used as the file name inside ApkDownloadHelper's cache folder, not as a full
     * path. The dialog is built with the caller's context, so that context must be able to show
     * windows.
     */
    public static void showFlowDialog(final Context context, final FlowMsg msg, final boolean installed,
                                      boolean apkDownloaded, final String apkPath,
                                      DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.flow_download_message, msg.flowAppName))
                .setPositiveButton(installed ? R.string.flow_download_open : R.string.flow_download_install,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (installed) {
                                    // The launch intent is null when the package has no launchable
                                    // activity or is not installed; the click then does nothing.
                                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(msg.getFlowAppPackageName());
                                    if (intent != null) {
                                        context.startActivity(intent);
                                    }
                                } else {
                                    // Resolves the same cache file that ApkDownloadHelper.download
                                    // writes, so the name must match the one used for the
                                    // download.
                                    ApkDownloadHelper.install(context, ApkDownloadHelper.getApkFile(context, apkPath));
                                }
                            }
                        })
                .setNegativeButton(R.string.play_under_cellular_cancel, null)
                .create();
        // Runs however the dialog closes: either button, back, or a touch outside.
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    /**
     * Shows what taking part in an operation activity won: the picture and the amount.
     */
    public static void showGiftResult(Context context, String amount, int drawableRes) {
        // Built and shown in one step. OK has no listener and only closes the dialog.
        new AlertDialog.Builder(context)
                .setIcon(drawableRes)
                .setMessage(context.getString(R.string.gift_result_message, amount))
                .setPositiveButton(R.string.gift_result_ok, null)
                .show();
    }
}
