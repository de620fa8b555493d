/*
 * Robolectric tests for MainActivity's sign-in calls and for Persistence. Each test gets a freshly
 * set-up activity and calls Login, Logout or Exit. It then reads what was sent to the game back
 * from log lines tagged UnitySendMessage, which UnityPlayer.UnitySendMessage writes as
 * Object.Method(message).
 */
package com.telnebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quickgamesdk.QGManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private MainActivity activity;

    @Before
    public void Start()
    {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The last message that reached QuickGameSdk.method, or null if none did.
     */
    private static String Sent(String method)
    {
        // For method LoginCallBack the prefix is QuickGameSdk.LoginCallBack( and the message is
        // the text between it and the closing parenthesis. The loop keeps overwriting, so the
        // latest matching line wins.
        String prefix = "QuickGameSdk."+method+"(";
        String message = null;
        for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage"))
            if(item.msg.startsWith(prefix))
                message = item.msg.substring(prefix.length(),item.msg.length()-1);
        return message;
    }

    @Test
    public void startSetsUpCrashReportingAndSdk()
    {
        assertEquals("YOUR_BUGLY_APP_ID",CrashReport.getAppID());
        assertSame(activity,UnityPlayer.currentActivity);
        // QGManager.init reports failure only for a null or empty product code, so no
        // InitFailedCallback means init succeeded.
        assertNull(Sent("InitFailedCallback"));
    }

    @Test
    public void loginSendsTheSignedInAccount() throws Exception
    {
        activity.Login();
        JSONObject first = new JSONObject(Sent("LoginCallBack"));
        assertEquals(QGManager.getUID(),first.getString("uid"));
        assertEquals(QGManager.getUserName(),first.getString("name"));
        assertEquals(QGManager.getLoginToken(),first.getString("token"));
        activity.Login();
        // QGManager.login makes a new random uid on each call, so the latest LoginCallBack must
        // carry a different uid from the first.
        assertNotEquals(first.getString("uid"),new JSONObject(Sent("LoginCallBack")).getString("uid"));
    }

    @Test
    public void logoutForgetsTheAccount()
    {
        activity.Login();
        activity.Logout();
        // UnitySendMessage builds its line by string concatenation, so a null message and the text
        // null both read as null here.
        assertEquals("null",Sent("LogoutCallback"));
        assertNull(QGManager.getUID());
    }

    @Test
    public void exitFinishesTheActivity()
    {
        activity.Exit();
        assertTrue(activity.isFinishing());
        assertEquals("null",Sent("ExitCallback"));
    }

    @Test
    public void persistenceKeepsValuesByKey()
    {
        Persistence table = new Persistence("save");
        assertTrue(table.SetString(activity,"level","3"));
        // A second Persistence with the same name sees the value, so it is stored under the table
        // name rather than held in the object.
        assertEquals("3",new Persistence("save").GetString(activity,"level"));
        assertTrue(table.ContainsKey(activity,"level"));
        assertEquals("level",table.GetAllKey(activity)[0]);
        assertTrue(table.RemoveKey(activity,"level"));
        assertNull(table.GetString(activity,"level"));
        assertEquals(0,table.GetAllKey(activity).length);
    }
}
