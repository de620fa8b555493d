// Stand-in for the QuickGame sign-in SDK (not rebuilt): init needs a product code, login signs in
// a new guest account of its own, logout signs it out, exit is always confirmed.
package com.quickgamesdk;

import android.app.Activity;
import android.app.Application;

import com.quickgamesdk.callback.QGCallBack;

import java.util.UUID;

public class QGManager {
    private static String productCode;
    private static String uid, userName, token;

    public static void initMsa(Application application) {
    }

    public static void init(Activity activity, String code, QGCallBack callBack) {
        if (code == null || code.isEmpty()) {
            callBack.onFailed("product code is empty");
            return;
        }
        productCode = code;
        callBack.onSuccess();
    }

    public static void login(Activity activity, QGCallBack callBack) {
        if (productCode == null) {
            callBack.onFailed("SDK is not initialised");
            return;
        }
        uid = UUID.randomUUID().toString();
        userName = "guest-" + uid.substring(0, 8);
        token = UUID.randomUUID().toString();
        callBack.onSuccess();
    }

    public static String getUID() {
        return uid;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getLoginToken() {
        return token;
    }

    public static void logout(Activity activity) {
        uid = userName = token = null;
    }

    public static void exit(Activity activity, QGCallBack callBack) {
        callBack.onSuccess();
    }
}
