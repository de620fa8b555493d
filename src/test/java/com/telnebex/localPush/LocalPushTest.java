/*
 * Robolectric tests for LocalPush and LocalService. Each test starts MainActivity, schedules
 * pushes with LocalPush.Create and fires them through ShadowAlarmManager. It then checks three
 * places: the notifications shown, the alarms still scheduled and the records in LocalPush.TABLE.
 * One-shot pushes must leave no alarm or record behind once fired, repeating ones must keep both,
 * and LocalService must re-arm records it finds stored.
 */
package com.telnebex.localPush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.telnebex.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest
{
    private static final long HOUR = 3600000;
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void Start()
    {
        Robolectric.buildActivity(MainActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager)app.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Idling the main looper after firing lets the broadcast reach LocalAlertReceiver, which hands
     * it to LocalPush.ReceiveAlertBroadcast.
     */
    private void FireNextAlarm()
    {
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void duePushShowsAndOnlyRepeatingOnesStay() throws Exception
    {
        LocalPush.Create("Energy full","Dragon Hunt","Come back and fight",System.currentTimeMillis()+HOUR,0);
        FireNextAlarm();
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Energy full",shown.tickerText.toString());
        assertEquals("Dragon Hunt",shadowOf(shown).getContentTitle().toString());
        assertEquals("Come back and fight",shadowOf(shown).getContentText().toString());
        // Tapping the notification opens the app's launch activity, here MainActivity.
        assertEquals(MainActivity.class.getName(),shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // With interval 0, the fired push leaves no alarm behind and its record is removed.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(0,LocalPush.TABLE.GetAllKey(app).length);

        LocalPush.Create("Daily","Dragon Hunt","Daily reward",System.currentTimeMillis()+HOUR,24*HOUR);
        FireNextAlarm();
        // There are two notifications because the earlier one stays shown. The 24-hour interval
        // keeps both the alarm and the record.
        assertEquals(2,notifications.size());
        assertNotNull(alarms.peekNextScheduledAlarm());
        assertEquals(1,LocalPush.TABLE.GetAllKey(app).length);
    }

    @Test
    public void cancelAllLeavesNothing() throws Exception
    {
        LocalPush.Create("Daily","Dragon Hunt","Daily reward",System.currentTimeMillis()+HOUR,24*HOUR);
        FireNextAlarm();
        LocalPush.Create("Later","Dragon Hunt","Event starts",System.currentTimeMillis()+2*HOUR,0);
        // CancelAll must clear the fired repeating push, the pending one-shot, their records and
        // the notification already shown.
        LocalPush.CancelAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0,LocalPush.TABLE.GetAllKey(app).length);
        assertEquals(0,notifications.size());
    }

    @Test
    public void serviceRearmsStoredPushes()
    {
        long before = System.currentTimeMillis();
        // Worked case: first is 2500 ms ago with a 1000 ms interval, so the next due time not
        // before now is first + 3000, that is before + 500. The asserts check that it lies in that
        // window and stays on the 1000 ms grid.
        long first = before-2500;
        LocalPush.TABLE.SetString(app,"7",new LocalPush.PushData(7,"t","T","m",first,1000).toString());
        // A record that does not parse must be skipped, so only one alarm is scheduled.
        LocalPush.TABLE.SetString(app,"8","not a push");
        Robolectric.buildService(LocalService.class).create();
        assertEquals(1,alarms.getScheduledAlarms().size());
        long next = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        assertTrue(next >= before && next < System.currentTimeMillis()+1000);
        assertEquals(0,(next-first)%1000);
    }

    @Test
    public void startServiceStartsItOnlyWhenNotRunning()
    {
        LocalService.startService(app);
        ComponentName started = shadowOf(app).getNextStartedService().getComponent();
        assertEquals(LocalService.class.getName(),started.getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started;
        // Listing the service as running in ActivityManager makes the second startService do
        // nothing.
        shadowOf((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        LocalService.startService(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Create must reject a null title. expected = Exception.class passes for any exception type
     * thrown.
     */
    @Test(expected = Exception.class)
    public void createWithoutTitleThrows() throws Exception
    {
        LocalPush.Create("Daily",null,"Daily reward",System.currentTimeMillis()+HOUR,0);
    }
}
