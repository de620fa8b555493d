/*
 * Wraps the Android alarm and notification services for the plug-in. CreateAlert schedules a
 * broadcast to a receiver class at a wall-clock time, and CancelAlert removes it by rebuilding an
 * equal PendingIntent. Both go through GetAlertIntent, which always uses request code 0, so the
 * action string and receiver class alone tell alerts apart. CreateNotification posts a
 * notification whose tap reopens the app's launch activity, and CancelAllNotification clears them.
 */
package com.telnebex.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class ToolSet
{
    /**
     * Used as both the channel id and its visible name on Android 8.0 and later.
     */
    private static final String CHANNEL_ID = "localPush";

    public static Activity GetUnityActivity()
    {
        return UnityPlayer.currentActivity;
    }

    /**
     * The action tells alerts apart: an alert with the same action and receiver replaces the last.
     */
    private static PendingIntent GetAlertIntent(Context ctx,String action,Class<?> receiver)
    {
        Intent intent = new Intent(ctx,receiver);
        intent.setAction(action);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per action and receiver, which lets a later
        // set replace an alarm and lets cancel find it. FLAG_IMMUTABLE gives the mutability flag
        // that apps targeting Android 12 must state.
        return PendingIntent.getBroadcast(ctx,0,intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * time is absolute milliseconds as in System.currentTimeMillis; interval 0 fires once.
     */
    public static void CreateAlert(Context ctx,String action,long time,long interval,Class<?> receiver)
    {
        AlarmManager alarm = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = GetAlertIntent(ctx,action,receiver);
        // A zero or negative interval schedules a single alarm. For example, time = now + 60000
        // with interval 0 fires once, a minute later.
        if(interval > 0)
            alarm.setRepeating(AlarmManager.RTC_WAKEUP,time,interval,pi);
        else
            alarm.set(AlarmManager.RTC_WAKEUP,time,pi);
    }

    public static void CancelAlert(Context ctx,String action,Class<?> receiver)
    {
        AlarmManager alarm = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        // Cancels only if action and receiver equal those given to CreateAlert, since the match is
        // made on the rebuilt PendingIntent.
        alarm.cancel(GetAlertIntent(ctx,action,receiver));
    }

    /**
     * Tapping the notification opens the game and clears it.
     */
    public static void CreateNotification(Context ctx,int id,String ticker,String title,String msg)
    {
        NotificationManager manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,CHANNEL_ID,NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx,CHANNEL_ID);
        }
        else
            builder = new Notification.Builder(ctx);
        Intent open = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(ctx,id,open,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));
        // Posting again with the same id replaces the notification already shown under that id.
        manager.notify(id,builder.build());
    }

    public static void CancelAllNotification(Context ctx)
    {
        NotificationManager manager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
