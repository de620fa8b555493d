/*
 * Connects a Unity game to the QuickGame SDK. onCreate starts crash reporting and then SDK
 * initialization, and the public Login, Logout and Exit methods forward to QGManager. Each result
 * is sent back with UnityPlayer.UnitySendMessage to the game object "QuickGameSdk", using one
 * callback method name per outcome and a string payload (a message, JSON or null). Init success is
 * only logged; every other outcome reaches Unity.
 */
package com.telnebex;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.quickgamesdk.QGManager;
import com.quickgamesdk.callback.QGCallBack;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	
	private Activity activity;
	private String ProductCode = "YOUR_PRODUCT_CODE"; // 游戏唯一标识

	@Override
    protected void onCreate(Bundle bundle) {  
        super.onCreate(bundle); 
		    activity = this;
		    // Crash reporting is set up with the application context before the SDK starts. The
		    // last argument is the library's debug-mode flag, here off.
		    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        InitQGManager();
    }
	
	public void InitQGManager() {
		
		Log.d("Unity", "QuickGame InitQGManager initMsa");
		//Msa 初始化
		QGManager.initMsa(getApplication());
		Log.d("Unity", "QuickGame InitQGManager init");
		//SDK初始化
		QGManager.init(this, ProductCode, new QGCallBack() {
			
			@Override
			public void onSuccess() {
				Log.d("Unity", "QuickGame InitQGManager init Success");
			}

			@Override
			public void onFailed(String message) {
				Log.d("Unity", "QuickGame InitQGManager init Failed");
				Log.d("Unity", message);
				// Only a failed init is reported to Unity. A successful init is visible only in
				// the log.
				UnityPlayer.UnitySendMessage("QuickGameSdk", "InitFailedCallback", message);
			}
		});
	}

	public void Login() {
		
		Log.d("Unity", "QuickGame Login");
		//登录
		QGManager.login(this, new QGCallBack() {
			@Override
			public void onSuccess() {
				//登录成功
				Log.d("Unity", "QuickGame Login succeed");
				try {
					// The success payload has three string fields, e.g.
					// {"uid":"…","name":"…","token":"…"}, read from QGManager after login
					// completes.
					JSONObject json = new JSONObject();
					String uid = QGManager.getUID();
					json.put("uid", uid);
					String userName = QGManager.getUserName();
					json.put("name",userName);
					String token = QGManager.getLoginToken();
					json.put("token",token);
					UnityPlayer.UnitySendMessage("QuickGameSdk", "LoginCallBack", json.toString());
				} catch (Exception e) {
					Log.d("Unity", "QuickGame Login Exception");
					Log.d("Unity", String.valueOf(e.getMessage()));
					// Any exception while building the payload is reported as a login failure. The
					// message passed may be null.
					UnityPlayer.UnitySendMessage("QuickGameSdk", "LoginFailedCallBack", e.getMessage());
				}
			}

			@Override
			public void onFailed(String message) {
				//登录失败
				Log.d("Unity", "QuickGame Login failed");
				Log.d("Unity", message);
				UnityPlayer.UnitySendMessage("QuickGameSdk", "LoginFailedCallBack", message);
			}
		});
	}

	
	public void Logout() {
		Log.d("Unity", "QuickGame Logout");
		QGManager.logout(this);
		// LogoutCallback is sent right after logout is called, with a null payload, without
		// waiting for any result from the SDK.
		UnityPlayer.UnitySendMessage("QuickGameSdk", "LogoutCallback", null);
	}

	
	public void Exit() {
		Log.d("Unity", "QuickGame Exit");
		QGManager.exit(this, new QGCallBack() {
			@Override
			public void onSuccess() {
				//退出游戏
				finish();
				Log.d("Unity", "QuickGame Exit Success");
				UnityPlayer.UnitySendMessage("QuickGameSdk", "ExitCallback", null);
			}

			@Override
			public void onFailed(String message) {
				//继续游戏
				Log.d("Unity", "QuickGame Exit Failed");
				Log.d("Unity", message);
				// A failed exit means the game keeps running, and Unity gets the SDK's message.
				UnityPlayer.UnitySendMessage("QuickGameSdk", "ExitFailedCallback", message);
			}
		});
	}
}
