/*
 * Singleton facade the game calls. Each call logs its arguments when debug is on, records what it
 * needs later (the app key, last role, last payment) and hands the request to the channel from
 * BRCoreContext. The channel reports back through onResult, which updates the init flag and posts
 * the matching BREventListener callback to the main thread. setEventListener has to come before
 * any result arrives, and onInit before onLogin, because the login token uses the stored app key.
 */
package com.weltania.android.core;

import android.content.Intent;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.event.BREventListener;
import com.weltania.android.ui.BRUIDebug;
import com.weltania.android.utils.BRDevtool;
import com.weltania.android.utils.BRUtils;

import java.util.UUID;

/**
 * SDK 对游戏的接口: 每个调用交给渠道, 渠道的结果在主线程交给游戏的 BREventListener.
 */
public class WeltaNiaApi {

    private static final WeltaNiaApi instance = new WeltaNiaApi();

    /**
     * One shared success state passed into every channel call.
     */
    private static final WeltaNiaState READY = new WeltaNiaState(true, "");

    private final BRCoreContext core = new BRCoreContext();

    /**
     * onResult calls this without a null check, so it has to be set before the channel reports any
     * result.
     */
    private BREventListener listener;
    private String appkey;
    private WeltaNiaRole role;
    /**
     * Only the last role and payment are kept: two onPay calls made before the first result
     * arrives both report the second pay.
     */
    private WeltaNiaPay pay;
    /**
     * Set only from an init result, on the caller's thread, before the main-thread dispatch.
     */
    private boolean initialized;

    public static WeltaNiaApi getInstance() {
        return instance;
    }

    private BRCoreContext getSdkCore() {
        return core;
    }

    public void setEventListener(BREventListener listener) {
        this.listener = listener;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onInit(String appid, String appkey) {
        if (BRCoreConfig.getSdkConfig().isDebugEnabled()) {
            BRUIDebug.getInstance().logCodeCaller(appid, appkey);
            BRDevtool.getInstance().logCodeCaller(appid, appkey);
        }
        // If onInit is skipped, appkey stays null and the token is built from the uid followed by
        // the text "null".
        this.appkey = appkey;
        // getChannel returns null if channel creation failed, so this dereference requires a
        // channel to exist.
        BRCoreContext.getChannel().onInit(READY);
    }

    public void onLogin() {
        if (BRCoreConfig.getSdkConfig().isDebugEnabled()) {
            BRUIDebug.getInstance().logCodeCaller();
            BRDevtool.getInstance().logCodeCaller();
        }
        // Always passes autoLogin as false.
        BRCoreContext.getChannel().onLogin(false);
    }

    public void onLogout() {
        if (BRCoreConfig.getSdkConfig().isDebugEnabled()) {
            BRUIDebug.getInstance().logCodeCaller();
            BRDevtool.getInstance().logCodeCaller();
        }
        BRCoreContext.getChannel().onLogout(READY);
    }

    public void onUpRole(WeltaNiaRole role) {
        if (BRCoreConfig.getSdkConfig().isDebugEnabled()) {
            BRUIDebug.getInstance().logCodeCaller(role);
            BRDevtool.getInstance().logCodeCaller(role);
        }
        this.role = role;
        BRCoreContext.getChannel().onUpRole(READY, role);
    }

    public void onPay(WeltaNiaPay pay) {
        if (BRCoreConfig.getSdkConfig().isDebugEnabled()) {
            BRUIDebug.getInstance().logCodeCaller(pay);
            BRDevtool.getInstance().logCodeCaller(pay);
        }
        // Overwrites any order number the caller set: a 36-character UUID string minus its four
        // hyphens gives a new 32-character id on every call.
        pay.setOrderNum(UUID.randomUUID().toString().replace("-", ""));
        this.pay = pay;
        BRCoreContext.getChannel().onPayment(READY, pay);
    }

    public void onExit() {
        if (BRCoreConfig.getSdkConfig().isDebugEnabled()) {
            BRUIDebug.getInstance().logCodeCaller();
            BRDevtool.getInstance().logCodeCaller();
        }
        BRCoreContext.getChannel().onExit();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (BRCoreConfig.getSdkConfig().isDebugEnabled()) {
            BRUIDebug.getInstance().logCodeCaller(requestCode, permissions, grantResults);
            BRDevtool.getInstance().logCodeCaller(requestCode, permissions, grantResults);
        }
        // Goes to the tracker, which fans it out to every channel lifecycle listener.
        BRCoreActivity.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (BRCoreConfig.getSdkConfig().isDebugEnabled()) {
            BRUIDebug.getInstance().logCodeCaller(requestCode, resultCode, data);
            BRDevtool.getInstance().logCodeCaller(requestCode, resultCode, data);
        }
        BRCoreActivity.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 渠道结果(init, login, logout, pay, role), 在主线程交给游戏.
     */
    public void onResult(final String event, final boolean success, final String msg, final String uid) {
        if ("init".equals(event)) {
            // Recorded before posting, so isInitialized already reflects the result when
            // onInitFinished runs.
            initialized = success;
        }
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                WeltaNiaState state = new WeltaNiaState(success, msg);
                if ("init".equals(event)) {
                    listener.onInitFinished(state);
                } else if ("login".equals(event)) {
                    // On failure the user is null; on success, uid "42" with app key "k" gives a
                    // token of getLongMd5("42k").
                    listener.onLoginFinished(state, success ? new WeltaNiaUser(uid, BRUtils.getLongMd5(uid + appkey)) : null);
                } else if ("logout".equals(event)) {
                    listener.onLogoutFinished(state);
                } else if ("pay".equals(event)) {
                    listener.onPayFinished(state, pay);
                } else {
                    // Any event other than the four named ones, including "role", lands here with
                    // the last stored role.
                    listener.onUpRoleFinished(state, role);
                }
            }
        });
    }
}
