/*
 * Handles the splash screen's posted steps on the thread it was created on, which is the main
 * thread in onCreate. Messages are told apart by arg1 instead of what: 3 and 4 open the main
 * activity, 5 shows the network usage dialog, 6 runs doStart, and any other value is ignored.
 */
package com.iflytek.ggread.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.iflytek.business.common.serverinterface.SystemInfo;

@SuppressLint("NewApi")
class GuGuAuthHandler extends Handler {
    private GuGuAuthActivity activity;

    GuGuAuthHandler(GuGuAuthActivity a) {
        activity = a;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 3:
                activity.showMainActivity();
                break;
            case 4:
                activity.showMainActivity();
                break;
            case 5: {
                // A result of 1 stores "0" so doStart does not queue this dialog again, and then
                // breaks without opening the main activity; any other result goes straight to
                // showMainActivity.
                int result = SystemInfo.ShowBlockDialog(activity.context, 2);//需要返回值再进行下面处理

                if (result == 1) {//不再显示
                    SharedPreferences settings = activity.getSharedPreferences("LLRead", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("showUseNetworkDialog", "0");
                    editor.apply();
                    break;
                }
                activity.showMainActivity();
            }
            break;
            case 6:
                activity.doStart();
                break;
            default:
                break;
        }
    }
}
