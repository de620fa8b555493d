/*
 * Runs one session end to end under Robolectric and prints what happens. The activity starts and
 * logs in, and a level is saved and read back. LocalService starts, then a push is scheduled and
 * its alarm fired so the notification is listed. Finally a clip plays to its end, and the player
 * logs out and exits.
 */
package com.telnebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.telnebex.localPush.LocalPush;
import com.telnebex.localPush.LocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * The start: plays Unity's part. Android's launcher starts MainActivity, then the plug-in is
 * called as the game's C# scripts call it. Run with: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
    @Test
    public void Play() throws Exception
    {
        // Sends every android.util.Log line to the console, UnitySendMessage calls included.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.Login();

        Persistence save = new Persistence("save");
        save.SetString(activity,"level","12");
        System.out.println("save level = "+save.GetString(activity,"level"));

        LocalService.startService(activity);
        // startService only records the intent. Building the service from that intent, then
        // calling create and startCommand, runs its lifecycle.
        Robolectric.buildService(LocalService.class,shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0,1);

        LocalPush.Create("Energy full","Dragon Hunt","Your energy is full again",System.currentTimeMillis()+60000,0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager)activity.getSystemService(Context.ALARM_SERVICE));
        // Fires the alarm now instead of a minute later. Idling the main looper then delivers the
        // broadcast to the receiver.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        for(Notification n : shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            System.out.println("notification: "+n.tickerText+" | "+shadowOf(n).getContentTitle()+" | "+shadowOf(n).getContentText());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/voice.amr"),new ShadowMediaPlayer.MediaInfo(1500,0));
        Speech.StartPlay("/sdcard/voice.amr");
        // Idles for the clip's 1500 ms so playback finishes before logout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        activity.Logout();
        activity.Exit();
    }
}
