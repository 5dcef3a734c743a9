/*
 * A started service that, on each start command, asks PushManager to start work with the
 * application context. It returns START_STICKY so the system restarts it after killing it. onBind
 * returns null, so the service cannot be bound.
 */
package com.obvelia;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.iflytek.pushclient.PushManager;

/**
 * Keeps the push client working while the user has push on (prefs "PushState" pushSwitch 1);
 * the screens start and stop it as that switch says.
 */
public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.startWork(getApplicationContext());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
