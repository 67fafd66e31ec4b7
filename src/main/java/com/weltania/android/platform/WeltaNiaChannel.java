/*
 * Base class for a channel. BRCoreContext builds the concrete subclass named in the config, and
 * WeltaNiaApi drives it through the abstract methods. A subclass reports outcomes with the
 * protected success and failure helpers, each of which passes a fixed event name to
 * WeltaNiaApi.onResult for delivery to the game. Other helpers give it the top activity, config
 * parameters, lifecycle registration and a shared HTTP client.
 */
package com.weltania.android.platform;

import android.app.Activity;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.core.BRCoreActivity;
import com.weltania.android.core.BRCoreConfig;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BRLifecycleListener;

import okhttp3.OkHttpClient;

/**
 * 渠道基类: 由核心按配置创建, 结果经 WeltaNiaApi 交给游戏.
 */
public abstract class WeltaNiaChannel {

    /**
     * Static, so every channel instance shares one client and its connection pool; BRUIChat opens
     * its WebSocket on it.
     */
    private static final OkHttpClient okHttp = new OkHttpClient();

    private String sdkFlag;
    private String sdkName;

    /**
     * Called through reflection by BRCoreContext right after construction, so sdkFlag holds the
     * env channelCode and sdkName holds the channel class name.
     */
    protected void setSdkCode(String flag, String sdkName) {
        this.sdkFlag = flag;
        this.sdkName = sdkName;
    }

    public String getSdkFlag() {
        return sdkFlag;
    }

    public String getSdkName() {
        return sdkName;
    }

    protected void addOnLifecycleListener(BRLifecycleListener listener) {
        // The listener goes to whichever tracker instance is current at the moment of the call.
        BRCoreActivity.getInstance().addListener(listener);
    }

    protected Activity getActivity() {
        // Can return null when no activity is alive.
        return BRCoreActivity.getTopActivity();
    }

    protected <T> T getParams(String key, T def) {
        // The same unchecked cast as BRCoreConfig.getParams: def is returned only when the key is
        // absent.
        return BRCoreConfig.getSdkConfig().getParams(key, def);
    }

    protected String fmtNull(Object value) {
        // Turns null into an empty string and anything else into its text; for example, 5 becomes
        // "5".
        return value == null ? "" : String.valueOf(value);
    }

    public OkHttpClient getOkHttp() {
        return okHttp;
    }

    protected void onInitSuccess() {
        // Success messages are fixed text; the failure helpers pass on the channel's own message.
        WeltaNiaApi.getInstance().onResult("init", true, "初始化成功", null);
    }

    protected void onInitFailure(String msg) {
        WeltaNiaApi.getInstance().onResult("init", false, msg, null);
    }

    protected void onLoginSuccess(String uid) {
        // The uid becomes the login user's id and the input to its token.
        WeltaNiaApi.getInstance().onResult("login", true, "登录成功", uid);
    }

    protected void onLoginFailure(String msg) {
        WeltaNiaApi.getInstance().onResult("login", false, msg, null);
    }

    protected void onLogoutSuccess() {
        WeltaNiaApi.getInstance().onResult("logout", true, "登出成功", null);
    }

    protected void onPaymentSuccess() {
        WeltaNiaApi.getInstance().onResult("pay", true, "支付成功", null);
    }

    protected void onPaymentFailure(String msg) {
        WeltaNiaApi.getInstance().onResult("pay", false, msg, null);
    }

    protected void onUpRoleSuccess() {
        // The event name "role" reaches the final else branch of onResult.
        WeltaNiaApi.getInstance().onResult("role", true, "上报成功", null);
    }

    public abstract void onInit(WeltaNiaState state);

    public abstract void onLogin(boolean autoLogin);

    public abstract void onLogout(WeltaNiaState state);

    public abstract void onPayment(WeltaNiaState state, WeltaNiaPay payData);

    public abstract void onUpRole(WeltaNiaState state, WeltaNiaRole roleData);

    public abstract void onExit();

    public abstract void onFloating(boolean show);
}
