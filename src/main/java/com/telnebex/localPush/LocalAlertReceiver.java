package com.telnebex.localPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarms that LocalPush sets and hands them to LocalPush.ReceiveAlertBroadcast.
 */
public class LocalAlertReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.d("Unity","LocalAlertReceiver::onReceive");
        LocalPush.ReceiveAlertBroadcast(context,intent);
    }
}
