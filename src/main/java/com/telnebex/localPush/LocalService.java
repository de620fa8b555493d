/*
 * A background service that sets all stored local push alarms again when it is created, by calling
 * LocalPush.AwakeAllAlert. Its other lifecycle callbacks only log. The static startService looks
 * for a running service with this class name and starts one only if none is found.
 */
package com.telnebex.localPush;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class LocalService extends Service {
    /**
     * Compared with the class name of each running service, so it must equal this class's fully
     * qualified name.
     */
    public static final String SERVICE_NAME = "com.telnebex.localPush.LocalService";

    @Override
    public void onCreate() {
        Log.d("Unity","LocalService::onCreate");
        super.onCreate();
        LocalPush.AwakeAllAlert(this);
    }

    @Override
    public void onDestroy() {
        Log.d("Unity","LocalService::onDestroy");
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Unity","LocalService::onStartCommand");
        // If the process is killed, the system restarts the service and delivers the last intent
        // again, which runs onCreate and sets the alarms again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d("Unity","LocalService::onStart");
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Unity","LocalService::onBind");
        // Returning null means clients cannot bind to this service.
        return null;
    }

    public static void startService(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean serviceRunning = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            String name = service.service.getClassName();
            if (name.equals(SERVICE_NAME)) {
                serviceRunning = true;
            }
        }
        // Calling startService on a service that is already running would not run onCreate again.
        // This check skips that call.
        if (!serviceRunning)
        {
            Intent i = new Intent(context, LocalService.class);
            context.startService(i);
        }
    }
}
