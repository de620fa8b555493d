// Stand-in for the QuickGame sign-in SDK's callback type (not rebuilt).
package com.quickgamesdk.callback;

public interface QGCallBack {
    void onSuccess();

    void onFailed(String message);
}
