/*
 * Schedules local notifications that can be restored. Create stores each push as JSON in the
 * "localPush" table under its numeric ID and sets an alarm with the action "localPush:<id>",
 * handled by LocalAlertReceiver. ReceiveAlertBroadcast reads the ID back from that action, loads
 * the record and shows the notification, deleting records that do not repeat. AwakeAllAlert sets
 * the alarms again from the stored records, and CancelAll cancels and deletes all of them. The
 * table key and the action suffix must stay the same decimal ID string, or alarms and records lose
 * track of each other.
 */
package com.telnebex.localPush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnebex.Persistence;
import com.telnebex.util.ToolSet;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalPush
{
    public static Persistence TABLE = new Persistence("localPush");
    /**
     * Starts at the current Unix time in seconds and goes up by one for each Create, so IDs made
     * within one process run are all different.
     */
    private static int PushIDSeed = (int)(System.currentTimeMillis()/1000);
    public static class PushData
    {
        public int pushID;
        public String tickerText;
        public String title;
        public String msg;
        /**
         * Milliseconds since the epoch, compared with System.currentTimeMillis.
         */
        public long time;
        /**
         * Zero means the push fires once. A positive value is the repeat period in milliseconds.
         */
        public long interval;

        public PushData(int id,String ticker,String tle,String message,long t,long itvl)
        {
            pushID = id;
            tickerText = ticker;
            title = tle;
            msg = message;
            time = t;
            interval = itvl;
        }

        @Override
        public String toString()
        {
            // The key names must match the ones Restore reads.
            JSONObject json = new JSONObject();
            try
            {
                json.put("pid", pushID);
                json.put("tickerText",tickerText);
                json.put("title", title);
                json.put("msg", msg);
                json.put("time",time);
                json.put("interval",interval);
            }
            catch (JSONException e)
            {
                Log.d("Unity",e.getMessage());
                return null;
            }
            return json.toString();
        }

        public static PushData Restore(String s)
        {
            try
            {
                // All six keys are required. A missing key or a value of the wrong type makes
                // Restore return null.
                JSONObject json = new JSONObject(s);
                int id = json.getInt("pid");
                String ticker = json.getString("tickerText");
                String title = json.getString("title");
                String msg = json.getString("msg");
                long time = json.getLong("time");
                long interval = json.getLong("interval");

                return new PushData(id,ticker,title,msg,time,interval);
            }
            catch (JSONException e)
            {
                Log.d("Unity",e.getMessage());
                return null;
            }
        }
    }

    public static void Create(String tickerText,String title,String msg,long time,long interval) throws Exception
    {
        // Null text is rejected before an ID is used or an alarm is set.
        if(tickerText == null || title == null || msg == null)
            throw new Exception("tickerText && title && msg can't be null");
        Activity act = ToolSet.GetUnityActivity();
        int id = PushIDSeed++;
        String s = new PushData(id,tickerText,title,msg,time,interval).toString();
        // The alarm is set before the record is stored. The receiver finds the record by the ID in
        // the action.
        ToolSet.CreateAlert(act,"localPush:"+id,time,interval,LocalAlertReceiver.class);
        Log.d("Unity", String.format("%d/%d",time,System.currentTimeMillis()));
        // The key is the ID as a decimal string, the same text that follows "localPush:" in the
        // action.
        TABLE.SetString(act,""+id,s);
        Log.d("Unity",String.format("Create local push(%s)",s));
    }

    public static void CancelAll()
    {
        Activity act = ToolSet.GetUnityActivity();
        for(String pid : TABLE.GetAllKey(act))
        {
            String s = TABLE.GetString(act,pid);
            // Cancelling uses the same action string that Create used, so it matches the same
            // alarm.
            ToolSet.CancelAlert(act,"localPush:"+pid,LocalAlertReceiver.class);
            TABLE.RemoveKey(act,pid);
            Log.d("Unity","delete local push:"+s);
        }
        // Notifications already shown are cleared as well.
        ToolSet.CancelAllNotification(act);
    }

    public static void AwakeAllAlert(Context ctx)
    {
        for(String pid : TABLE.GetAllKey(ctx))
        {
            String s = TABLE.GetString(ctx,pid);
            PushData data;
            // Records that are missing or cannot be parsed are skipped, and the other records are
            // still restored.
            if(s == null || (data = PushData.Restore(s)) == null)
            {
                Log.d("Unity",String.format("Faild to restore local push from %s",s==null?"null":s));
                continue;
            }
            long time = data.time;
            long interval = data.interval;
            long now = System.currentTimeMillis();
            // Move a past repeating alert forward to its next occurrence
            if(interval > 0 && time < now)
            {
                // Rounds up to the first occurrence at or after now. For time=1000, interval=300,
                // now=1700: (700+299)/300=3, so time becomes 1900. A push that does not repeat
                // keeps its past time.
                time += (now - time + interval - 1) / interval * interval;
            }
            ToolSet.CreateAlert(ctx,"localPush:"+data.pushID,time,interval,LocalAlertReceiver.class);
            Log.d("Unity",String.format("Awake local push(%s)",s));
        }
    }

    public static void ReceiveAlertBroadcast(Context ctx,Intent intent)
    {
        String action = intent.getAction();
        Log.d("Unity",String.format("ReceiveAlertBroadcast action:%s",action));
        // Broadcasts with other actions, or no action, are ignored.
        if(action == null || !action.startsWith("localPush:"))
            return;
        String pid = action.substring("localPush:".length());
        String s = TABLE.GetString(ctx,pid);
        PushData data;
        if (s == null || (data = PushData.Restore(s)) == null)
        {
            Log.d("Unity", String.format("Faild to restore local push from %s", s == null ? "null" : s));
            return;
        }
        // Only an interval of exactly zero cancels the alarm and deletes the record after it
        // fires. Repeating records stay for later alarms.
        if(data.interval == 0)
        {
            ToolSet.CancelAlert(ctx,"localPush:"+data.pushID,LocalAlertReceiver.class);
            TABLE.RemoveKey(ctx,pid);
        }

        // The push ID is also passed as the notification ID.
        ToolSet.CreateNotification(ctx,data.pushID,data.tickerText,data.title,data.msg);
        Log.d("Unity", String.format("Trigger local push(%s)", s));
    }
}
