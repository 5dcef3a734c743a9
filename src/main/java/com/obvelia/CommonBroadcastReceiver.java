/*
 * Registering in the constructor makes the receiver live before the constructor returns, so the
 * listener must be ready by then. Each broadcast is handed to the listener together with this
 * receiver, so one listener can serve several receivers and unregister the right one.
 */
package com.obvelia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import unnamed.CommonBroadcastListener;

/**
 * 创建时即为一个动作注册自己，收到广播交给 CommonBroadcastListener；unregister() 注销
 */
public class CommonBroadcastReceiver extends BroadcastReceiver {

	private final Context context;
	private final CommonBroadcastListener listener;

	public CommonBroadcastReceiver(Context context, CommonBroadcastListener listener, String action) {
		this.context = context;
		this.listener = listener;
		context.registerReceiver(this, new IntentFilter(action));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		listener.onReceiveBroadcast(this, intent);
	}

	/**
	 * 注销
	 */
	public void unregister() {
		// Call once per instance: unregistering a receiver that is no longer registered throws
		// IllegalArgumentException.
		context.unregisterReceiver(this);
	}
}
