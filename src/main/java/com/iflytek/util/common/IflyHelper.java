/*
 * Static queries about the device and the app. The two network checks share activeNetwork, which
 * reads the connectivity service of the caller's context. The version code and the channel come
 * from the package manager, reached through GuGuApp.getApp(). When the package cannot be read,
 * they return 0 or an empty string instead of throwing.
 */
package com.iflytek.util.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iflytek.ggread.GuGuApp;

/**
 * Facts about the device and the installed app: network state, version code, channel.
 */
public class IflyHelper {
    /** Manifest meta-data naming the distribution channel. */
    private static final String CHANNEL_KEY = "channel";

    public static boolean isConnectNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // No active network gives null and therefore false. A network that is still connecting
        // also gives false.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnect(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connected mobile or other non-Wi-Fi network still gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * @return the app's version code, 0 when it cannot be read
     */
    public static int getVersionCode() {
        Context context = GuGuApp.getApp();
        try {
            // Reads the app's own package; flag 0 asks for no extra data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * @return the distribution channel named in the manifest's meta-data, "" when none is
     */
    public static String getChannel() {
        Context context = GuGuApp.getApp();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A channel written as a number in the manifest comes back as an Integer, so
            // String.valueOf turns it into text: 1001 gives "1001".
            if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
                return String.valueOf(info.metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no channel
        }
        return "";
    }
}
