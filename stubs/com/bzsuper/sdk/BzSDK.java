/*
 * Stand-in for the 7723 platform SDK (not served by any registry): init answers through the
 * listener, and the lifecycle calls are remembered so that a run can see them.
 */
package com.bzsuper.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class BzSDK {

    private static final BzSDK instance = new BzSDK();

    private final List<String> calls = new ArrayList<String>();
    private IBzSDKListener listener;
    private Activity activity;

    public static BzSDK getInstance() {
        return instance;
    }

    public void setSDKListener(IBzSDKListener listener) {
        this.listener = listener;
    }

    public IBzSDKListener getSDKListener() {
        return listener;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Answers 1 (init succeeded), or 2 when appId is 0 or appKey is empty.
     */
    public void init(Activity activity, int appId, String appKey) {
        this.activity = activity;
        if (appId == 0 || appKey == null || appKey.isEmpty()) {
            listener.onResult(2, "init failed: appId or appKey missing");
        } else {
            listener.onResult(1, "init success");
        }
    }

    /**
     * The lifecycle and permission calls received so far, by name.
     */
    public List<String> getCalls() {
        return calls;
    }

    public void onCreate() {
        calls.add("onCreate");
    }

    public void onStart() {
        calls.add("onStart");
    }

    public void onRestart() {
        calls.add("onRestart");
    }

    public void onResume() {
        calls.add("onResume");
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void onStop() {
        calls.add("onStop");
    }

    public void onDestroy() {
        calls.add("onDestroy");
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionResult:" + requestCode);
    }
}
