/*
 * Stand-in for the OMA-DM configuration update service: the real update talks to a
 * device-management server. It logs which broadcast started it and stops.
 */
package com.pelvatix.omadm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DMConfigUpdateService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DMConfigUpdateService", "action: " + intent.getAction());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
