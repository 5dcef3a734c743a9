/*
 * Callback receiving each broadcast together with the CommonBroadcastReceiver that received it.
 */
package unnamed;

import android.content.Intent;

import com.obvelia.CommonBroadcastReceiver;

/**
 * CommonBroadcastReceiver 收到广播时的回调
 */
public interface CommonBroadcastListener {

	void onReceiveBroadcast(CommonBroadcastReceiver receiver, Intent intent);
}
