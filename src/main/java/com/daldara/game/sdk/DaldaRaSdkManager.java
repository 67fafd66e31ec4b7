/*
 * Maps the game's init, login, role report, payment, logout and exit calls onto the WeltaNiaApi
 * singleton and turns its BREventListener results back into numeric codes. Each request method
 * stores its SDKCallBackListener in a field and then calls WeltaNiaApi. The matching on...Finished
 * handler later reads that field and calls back with a success or failure code plus the state's
 * message. initSDK is the only place here that registers this object with WeltaNiaApi. The single
 * instance from defaultSDK also takes two BRHashMap tables from WeltaNiaApi by reflection, and
 * getChannel reads channelCode from one of them.
 */
package com.daldara.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;
import com.weltania.android.core.WeltaNiaApi;
import com.weltania.android.event.BREventListener;
import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Bridges the game's call interface onto WeltaNiaApi. The game's SDKCallBackListener instances are
 * kept per request, and WeltaNiaApi's results are turned back into numeric result codes.
 */
public class DaldaRaSdkManager implements BREventListener {

    public static String sdkTag = "DaldaRaSdk";

    // ====================================静态变量/方法===================================================================

    private static volatile DaldaRaSdkManager sdkManager;

    /**
     * Lazily creates the single instance. Its constructor reads WeltaNiaApi internals, so that work
     * runs once, on first access.
     */
    public static DaldaRaSdkManager defaultSDK() {
        // The first null check skips the lock once the instance exists. The second check, inside
        // the lock, stops two threads that both saw null from each building an instance. The
        // volatile field makes the fully built instance visible to other threads.
        if (sdkManager == null) {
            synchronized (DaldaRaSdkManager.class) {
                if (sdkManager == null) {
                    sdkManager = new DaldaRaSdkManager();
                }
            }
        }
        return sdkManager;
    }

    public static String getChannel() {
        // Calling defaultSDK here can trigger the reflective constructor on first use.
        // String.valueOf renders a null result as the text "null" rather than a null reference,
        // and envMap is still the empty default map when reflection found no map holding
        // channelCode.
        return String.valueOf(defaultSDK().envMap.get("channelCode"));
    }

    // ====================================回调接口===================================================================

    private SDKCallBackListener onInit = null;
    /**
     * Each request field holds the listener from the latest call of its request method. A new call
     * replaces it, so only the newest caller of that kind hears the next result. Only onLogout is
     * cleared after it is answered; the others stay set and also receive later results of their
     * kind.
     */
    private SDKCallBackListener onLogin = null;
    private SDKCallBackListener onUpRole = null;
    private SDKCallBackListener onPayment = null;
    private SDKCallBackListener onLogout = null;
    /**
     * Set only through setOnLogoutListener, never by a request, and never cleared by this class.
     * While it passes isNotEmpty, it takes precedence over onLogout in onLogoutFinished.
     */
    private SDKCallBackListener onLogoutListener = null;
    private SDKCallBackListener onExit = null;

    // ====================================SDK参数===================================================

    private BRHashMap sdkMap = new BRHashMap();
    /**
     * Both maps start empty, so getChannel has a map to read when reflection fails. On success the
     * constructor assigns the very map objects held by WeltaNiaApi's data, so later reads see that
     * object's current contents.
     */
    private BRHashMap envMap = new BRHashMap();

    // ====================================SDK构造器===================================================

    private DaldaRaSdkManager() {
        // Walks WeltaNiaApi's core data object and adopts its BRHashMap fields. A map holding "Sign"
        // becomes sdkMap. Otherwise, a map holding "channelCode" becomes envMap.
        try {
            // 通过反射读取SDK内部的参数表
            WeltaNiaApi api = WeltaNiaApi.getInstance();
            // getDeclaredMethod finds only methods declared on that exact class, by name. If the
            // name is absent or inherited, it throws NoSuchMethodException, which the catch below
            // handles.
            Method method = WeltaNiaApi.class.getDeclaredMethod("getSdkCore");
            // setAccessible lets the reflective call run even when the method is not public.
            method.setAccessible(true);
            Object core = method.invoke(api);
            // core.getClass() is the runtime class, so getSdkData must be declared on that class
            // itself. A null core makes this line throw NullPointerException, which is also caught
            // below.
            method = core.getClass().getDeclaredMethod("getSdkData");
            method.setAccessible(true);
            Object data = method.invoke(core);
            // getDeclaredFields lists only this class's own fields, in no guaranteed order. If two
            // maps qualify for the same role, the one visited last wins.
            for (Field field : data.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object obj = field.get(data);
                if (obj instanceof BRHashMap) {
                    // Sign is checked first, so a map holding both Sign and channelCode becomes
                    // sdkMap, never envMap.
                    if (((BRHashMap) obj).containsKey("Sign")) {
                        this.sdkMap = (BRHashMap) obj;
                    } else if (((BRHashMap) obj).containsKey("channelCode")) {
                        this.envMap = (BRHashMap) obj;
                    }
                    // Logs every BRHashMap field found, including maps that match neither key.
                    BRLogger.d("%s", obj);
                }
            }
        } catch (Throwable e) {
            // Any failure in the reflection ends up here. Maps already assigned keep their new
            // values, the rest stay empty, and construction still completes, so defaultSDK returns
            // an instance.
            BRLogger.w(e, "获取SDK参数错误");
            BRUtils.longToast("游戏环境异常，进入失败");
        }
    }


    /**
     * Same as login: the listener becomes onLogin, and the result arrives through onLoginFinished.
     */
    public void loginSimple(Activity context, final SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        login(context, listener);
    }

    public void initSDK(Activity activity, DaldaRaSdkSetting setting, SDKCallBackListener onInit) throws SDKCallbackListenerNullException {
        this.onInit = onInit;
        // The listener is registered before onInit is called, so an init result reported during
        // that call can already reach onInitFinished with onInit set.
        WeltaNiaApi.getInstance().setEventListener(this);
        WeltaNiaApi.getInstance().onInit(setting.getAppid(), setting.getAppkey());
    }

    public void reportGameRole(Activity context, GameRoleInfo info, SDKCallBackListener onUpRole) throws SDKCallbackListenerNullException {
        this.onUpRole = onUpRole;
        WeltaNiaRole role = new WeltaNiaRole();
        // Upload types 1 to 6 map to fixed role events. Any other value, including 0 or a negative
        // number, becomes Event.other.
        switch (info.getUploadType()) {
            case 1:
                role.setRoleEvent(WeltaNiaRole.Event.unknown); //未知事件
                break;
            case 2:
                role.setRoleEvent(WeltaNiaRole.Event.online);  //登陆
                break;
            case 3:
                role.setRoleEvent(WeltaNiaRole.Event.create);  //创角
                break;
            case 4:
                role.setRoleEvent(WeltaNiaRole.Event.levelUp); //升级
                break;
            case 5:
                role.setRoleEvent(WeltaNiaRole.Event.toParty); //进帮
                break;
            case 6:
                role.setRoleEvent(WeltaNiaRole.Event.offline); //退出
                break;
            default:
                role.setRoleEvent(WeltaNiaRole.Event.other);   //其它
                break;
        }
        role.setGender(WeltaNiaRole.Gender.unknown);
        // Appending "" turns balance and creation time into their text form, since WeltaNiaRole
        // takes them as strings.
        role.setBalance(info.getBalance() + "");
        role.setCreateTime(info.getRoleCTime() + "");
        // Party id and profession are always sent as the fixed text "无", whatever info holds. The
        // party name does come from info.
        role.setPartyId("无");
        role.setPartyName(info.getPartyName());
        role.setProfession("无");
        role.setReincarnation(info.getReincarnation());
        role.setRoleId(info.getRoleId());
        role.setRoleLevel(info.getRoleLevel());
        role.setRoleName(info.getRoleName());
        role.setRolePower(info.getFightingCapacity());
        role.setServerId(info.getServerId());
        role.setServerName(info.getServerName());
        role.setVipLevel(info.getRoleVip());
        // The outcome arrives later in onUpRoleFinished: 231 on success, 232 on failure, sent to
        // the onUpRole stored above.
        WeltaNiaApi.getInstance().onUpRole(role);
    }

    public void pay(Activity context, PayData data, SDKCallBackListener onPayment) throws SDKCallbackListenerNullException {
        this.onPayment = onPayment;
        WeltaNiaPay pay = new WeltaNiaPay();
        // Exchange rate, balance and product count are sent as text by appending "".
        pay.setExchangeRate(data.getExchangeRate() + "");
        pay.setBalance(data.getBalance() + "");
        pay.setCurrencyName(data.getCurrencyName());
        pay.setExtInfo(data.getExtInfo());
        pay.setPartyName(data.getPartyName());
        pay.setProductCount(data.getProductCount() + "");
        pay.setProductDesc(data.getProductDec());
        pay.setProductId(data.getProductId());
        pay.setProductName(data.getProductName());
        // getMoney is parsed with Float.valueOf, which throws NumberFormatException for
        // non-numeric text. The result is scaled to hundredths and rounded to the nearest
        // whole one: "6.5" becomes "650".
        pay.setProductPrice(Math.round(BRUtils.fmtFloat(Float.valueOf(data.getMoney())) * 100) + "");
        pay.setRoleId(data.getRoleId());
        pay.setRoleLevel(data.getRoleLevel());
        pay.setRoleName(data.getRoleName());
        pay.setServerId(data.getServerId());
        pay.setServerName(data.getServerName());
        pay.setVipLevel(data.getRoleVip());
        // The outcome arrives in onPayFinished: 223 on success, 222 on failure.
        WeltaNiaApi.getInstance().onPay(pay);
    }

    public void setOnLogoutListener(SDKCallBackListener onLogoutListener) {
        this.onLogoutListener = onLogoutListener;
    }

    public boolean exitGame(Activity context, int keyCode, KeyEvent event, SDKCallBackListener onExit) {
        // A null event becomes a synthetic back-key press, and a keyCode of 0 becomes
        // KEYCODE_BACK, so a call with null and 0 starts the exit flow.
        if (event == null) {
            event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        }
        if (keyCode == 0) {
            keyCode = KeyEvent.KEYCODE_BACK;
        }
        // Only a back-key ACTION_DOWN stores onExit and asks WeltaNiaApi to exit. An ACTION_UP or
        // any other key leaves onExit as it was.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            this.onExit = onExit;
            WeltaNiaApi.getInstance().onExit();
        }
        // Returns true whether or not the exit flow started.
        return true;
    }

    // ======================== 生命周期代码

    public void onRequestPermissionsResult2(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        // The Activity argument is ignored; only the request code and results are passed on.
        WeltaNiaApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult2(Activity context, int requestCode, int resultCode, Intent intent) {
        WeltaNiaApi.getInstance().onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * These lifecycle hooks and both floating-button methods have empty bodies, so calling them
     * has no effect.
     */
    public void onCreate(Activity context) {
    }

    public void onNewIntent(Activity context, Intent intent) {
    }

    public void onStart(Activity context) {
    }

    public void onResume(Activity context) {
    }

    public void onPause(Activity context) {
    }

    public void onStop(Activity context) {
    }

    public void onDestroy(Activity context) {
    }

    public void onRestart(Activity context) {
    }

    public void showFloatingButton(Activity context) {
    }

    public void hideFloatingButton() {
    }

    /**
     * Answers immediately with code 261 and a fixed age type of "4", without calling WeltaNiaApi. A
     * null listener throws NullPointerException.
     */
    public void checkAge(Activity activity, SDKCallBackListener listener) throws SDKCallbackListenerNullException {
        JSONObject jo = new JSONObject();
        try {
            jo.put("ageType", "4");
            jo.put("msg", "检测成功(内容已无效，可忽略该接口返回内容)");
        } catch (Throwable e) {
            // If a put fails, the callback below still runs with whatever keys were added before
            // the failure.
            BRLogger.w(e);
        }
        listener.callBack(261, jo.toString());
    }

    public void login(Activity context, SDKCallBackListener onLogin)
            throws SDKCallbackListenerNullException {
        this.onLogin = onLogin;
        // The result arrives in onLoginFinished and is answered through the onLogin stored above.
        WeltaNiaApi.getInstance().onLogin();
    }

    public void logoutSDK(Activity context, SDKCallBackListener onLogout)
            throws SDKCallbackListenerNullException {
        this.onLogout = onLogout;
        // The result arrives in onLogoutFinished. There, onLogout is only used while
        // onLogoutListener fails isNotEmpty.
        WeltaNiaApi.getInstance().onLogout();
    }

    // ====================================事件处理===================================================

    @Override
    public void onInitFinished(WeltaNiaState state) {
        // When BRUtils.isNotEmpty rejects onInit, the init result is dropped.
        if (BRUtils.isNotEmpty(onInit)) {
            if (state.isSuccess()) {
                onInit.callBack(101, state.getMsg());   //初始化成功
            } else {
                onInit.callBack(103, state.getMsg());      //初始化失败
            }
        }
    }

    @Override
    public void onLoginFinished(WeltaNiaState state, WeltaNiaUser user) {
        if (BRUtils.isNotEmpty(onLogin)) {
            // On success the payload is a JSON object with msg, userId and token. If building it
            // throws, for example a NullPointerException from a null user, the catch downgrades
            // the success to 211 with the plain message.
            if (state.isSuccess()) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("msg", state.getMsg());
                    jo.put("userId", user.getUid());
                    jo.put("token", user.getToken());
                    onLogin.callBack(210, jo.toString());        //登录成功
                } catch (Throwable e) {
                    BRLogger.w(e);
                    onLogin.callBack(211, state.getMsg());        //登录失败
                }
            } else {
                onLogin.callBack(211, state.getMsg());            //登录失败
            }
        }
    }

    @Override
    public void onLogoutFinished(WeltaNiaState state) {
        // When onLogoutListener is set, it alone is notified, and only on success with code 215. Failures
        // are then not reported to anyone.
        if (BRUtils.isNotEmpty(onLogoutListener)) {
            if (state.isSuccess()) {
                onLogoutListener.callBack(215, state.getMsg());    //执行登出
            }
        } else if (BRUtils.isNotEmpty(onLogout)) {
            if (state.isSuccess()) {
                onLogout.callBack(271, state.getMsg());  //登出成功
            } else {
                onLogout.callBack(272, state.getMsg());   //登出失败
            }
            // Clearing onLogout means each logoutSDK call is answered at most once. A later logout
            // result with no new logoutSDK call finds it empty and is dropped.
            onLogout = null;
        }
    }

    @Override
    public void onUpRoleFinished(WeltaNiaState weltaNiaState, WeltaNiaRole weltaNiaRole) {
        // onUpRole is not cleared, so a later role result without a new reportGameRole call still
        // reaches the same listener.
        if (BRUtils.isNotEmpty(onUpRole)) {
            if (weltaNiaState.isSuccess()) {
                onUpRole.callBack(231, weltaNiaState.getMsg());        //角色上报成功
            } else {
                onUpRole.callBack(232, weltaNiaState.getMsg());        //角色上报失败
            }
        }
    }

    @Override
    public void onPayFinished(WeltaNiaState state, WeltaNiaPay pay) {
        // onPayment is kept after answering, so a further pay result goes to the same listener
        // until pay is called again.
        if (BRUtils.isNotEmpty(onPayment)) {
            if (state.isSuccess()) {
                onPayment.callBack(223, state.getMsg());
            } else {
                onPayment.callBack(222, state.getMsg());
            }
        }
    }

    @Override
    public void onExitFinished(WeltaNiaState weltaNiaState) {
        // Answers 241 on success and 242 on failure. onExit stays set afterwards.
        if (BRUtils.isNotEmpty(onExit)) {
            if (weltaNiaState.isSuccess()) {
                onExit.callBack(241, weltaNiaState.getMsg());
            } else {
                onExit.callBack(242, weltaNiaState.getMsg());
            }
        }
    }

    /**
     * Protocol-end events from WeltaNiaApi are received but not passed on to any game listener.
     */
    @Override
    public void onProtocolEnd(WeltaNiaState weltaNiaState) {

    }
}
