/*
 * Connects the platform's generic channel to the Bz SDK, covering init, login, logout, payment,
 * role reporting and exit. Activity lifecycle events reach the SDK because the constructor
 * registers the instance as its own lifecycle listener. Login runs in stages: the SDK login hands
 * back a token in onAuthResult, which is checked by a server call, and the verified userId is
 * stored for later payment requests. Payment first posts a signed pre-order to the server, then
 * starts SDK payment with the returned orderID. The outcomes of init and payment come back through
 * sdkListener.onResult status codes.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.IBzSDKListener;
import com.bzsuper.sdk.InitResult;
import com.bzsuper.sdk.PayParams;
import com.bzsuper.sdk.PayResult;
import com.bzsuper.sdk.UserExtraData;
import com.bzsuper.sdk.plugin.BzPay;
import com.bzsuper.sdk.plugin.BzUser;
import com.bzsuper.sdk.verify.UToken;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance holds the verified userId that both payment methods read, so it has to live
 * across the login and payment flows.
 */
public class Br7723Channel extends WeltaNiaChannel implements BRLifecycleListener {

    static final String TAG = "7723";
    static final String FLAG = "br7723";

    /**
     * Starts as null and is set only by a successful account verification in requestUserInfo.
     * onPayment and generationPaySign read it for both the form field and the signature.
     */
    private String userId; // 用户ID

    @Override
    protected void setSdkCode(String flag, String sdkName) {
        // Both arguments are ignored, and the fixed FLAG with the "br7723_sdk" name is always
        // passed up.
        super.setSdkCode(Br7723Channel.FLAG, "br7723_sdk");
    }

    public Br7723Channel() {
        // Without this registration, none of the onActivity* callbacks below would reach the SDK.
        this.addOnLifecycleListener(this); // 添加生命周期
        BRLogger.d("WELTANIA.CHANNEL: %s", Br7723Channel.TAG);
    }

    // 以生命周期开关为准 调用 SDK 同平台同级方法
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, savedInstanceState);
        BzSDK.getInstance().onCreate();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
        BzSDK.getInstance().onDestroy();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
        BzSDK.getInstance().onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);
        BzSDK.getInstance().onResume();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, outState);
        // SDK Nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
        // Every start calls onRestart and then onStart, including the first start after create.
        BzSDK.getInstance().onRestart();
        BzSDK.getInstance().onStart();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
        BzSDK.getInstance().onStop();
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        BRLogger.d("onConfiguration...start...%s", newConfig);
        // SDK Nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
        // The raw arrays are passed on unchanged, so the SDK sees the same request code the
        // activity got.
        BzSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");
        BzUser.getInstance().exit();
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onInit(WeltaNiaState state) {
        BRLogger.d("onInit...start...");
        // The listener is set before init, so the init status codes 1 and 2 can reach sdkListener
        // and report success or failure.
        BzSDK.getInstance().setSDKListener(sdkListener);
        // The app id falls back to the text "0" before integer conversion, and the key falls back
        // to an empty string.
        BzSDK.getInstance().init(getActivity(), BRUtils.fmtInt(getParams("BZAppId", "0")), getParams("BZAppKey", ""));
        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean autoLogin) {
        BRLogger.d("onLogin...start...%s", String.valueOf(autoLogin));
        // Login does not succeed here: success comes later through onAuthResult, then
        // requestUserInfo, then onLoginSuccess.
        BzUser.getInstance().login();
        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onLogout(WeltaNiaState state) {
        BRLogger.d("onLogout...start...");
        // onLogoutSuccess is reported only when the SDK calls back sdkListener.onLogout.
        BzUser.getInstance().logout();
        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onFloating(boolean show) {
        BRLogger.d("onFloating...start...%s", String.valueOf(show));
        // SDK Nothing
    }

    @Override
    public void onPayment(final WeltaNiaState state, final WeltaNiaPay payData) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(payData));
        // The fields and their values must stay in step with generationPaySign, which signs the
        // same values in the same order. The server checks the sign, so changing a field here
        // without changing it there makes the pre-order fail.
        FormBody body = new FormBody.Builder()
                .add("userID", userId)
                .add("productID", fmtNull(payData.getProductId()))
                .add("productName", fmtNull(payData.getProductName()))
                .add("productDesc", fmtNull(payData.getProductDesc()))
                .add("money", payData.getProductPrice())
                .add("roleID", fmtNull(payData.getRoleId()))
                .add("roleName", fmtNull(payData.getRoleName()))
                .add("roleLevel", fmtNull(payData.getRoleLevel()))
                .add("serverID", fmtNull(payData.getServerId()))
                .add("serverName", fmtNull(payData.getServerName()))
                .add("extension", fmtNull(payData.getOrderNum())) // 把第三方订单号当透传参数传下
                .add("notifyUrl", getParams("PayNotify", "")) // 配置付费回调地址
                .add("sign", generationPaySign(payData)) // 数据签名，防篡改
                .build();
        // The host comes from the BZHost param, with a built-in default, and the pre-order path is
        // appended to it.
        Request request = new Request.Builder().url(getParams("BZHost", "https://super-sdk.399online.com") + "/index.php/super/pay/getOrderID").post(body).build();
        // The request runs asynchronously, so both callbacks run on an OkHttp thread, not the
        // caller's thread, and onPayment returns before any result.
        getOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BRLogger.w(e);
                // A network failure reports a payment failure with an empty message.
                onPaymentFailure(""); // 获取订单信息失败
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    BRLogger.d("%s", json.toString());
                    // A false status is turned into an exception carrying the server msg, so the
                    // catch below handles it along with parse errors and a missing data object.
                    if (json.getBoolean("status") == false) {
                        throw new RuntimeException(json.getString("msg"));
                    }
                    // onStartPayment throws JSONException if orderID or extension is missing, and
                    // that also ends in onPaymentFailure.
                    onStartPayment(payData, json.getJSONObject("data"));

                } catch (Throwable e) {
                    BRLogger.w(e);
                    onPaymentFailure(""); // 获取订单信息失败
                }
            }
        });
        BRLogger.d("onPayment....end....");
    }

    // 获取到商户平台预下单之后，开启支付流程
    private void onStartPayment(WeltaNiaPay payData, JSONObject data) throws JSONException {
        // The server-side order id links the SDK payment to the pre-order made in onPayment.
        String orderID = data.getString("orderID"); // 商户平台订单ID
        String extension = data.getString("extension"); // 商户平台透传参数，（充值第三方透传到这里），原路返回，并且sdk会在支付回调中返回该参数值
        PayParams payparams = new PayParams();
        payparams.setBuyNum(BRUtils.fmtInt(payData.getProductCount())); //（必填字段）本次购买道具 的个数
        payparams.setCoinNum(BRUtils.fmtInt(payData.getBalance())); //（必填字段）区服货币数
        payparams.setExtension(payData.getOrderNum()); // （必填字段）扩展信息，原样返回
        // Integer division, so a price that converts to 600 becomes 6.
        payparams.setPrice(BRUtils.fmtInt(payData.getProductPrice())/100); //（必填字段）计费点购买单价（单位：元）
        payparams.setProductId(fmtNull(payData.getProductId())); //（必填字段）SDK统一定价的计费点Id
        payparams.setProductName(fmtNull(payData.getProductName())); //（必填字段）计费点名称
        payparams.setProductDesc(fmtNull(payData.getProductDesc())); //（必填字段）计费点描述
        payparams.setRoleId(fmtNull(payData.getRoleId())); //（必填字段）游戏中的角色ID
        payparams.setRoleLevel(BRUtils.fmtInt(payData.getRoleLevel())); //（必填字段）游戏中的角色等级
        payparams.setRoleName(fmtNull(payData.getRoleName())); //（必填字段）游戏中的角色名
        payparams.setServerId(fmtNull(payData.getServerId())); //（必填字段）游戏中的区服ID 类型 String
        payparams.setServerName(fmtNull(payData.getServerName())); //（必填字段）游戏中的区服名 类型 String
        payparams.setVip(fmtNull(payData.getVipLevel())); //（必填字段）游戏中的区服中的VIP等级 类型 String
        payparams.setPayNotifyUrl(getParams("PayNotify", "")); //（必填字段）支付结果的回调地址
        payparams.setOrderID(orderID); // (必填字段）商户系统订单id

        // The outcome arrives through sdkListener.onResult: code 10 means success, and 11, 33 and
        // 34 mean failure.
        BzPay.getInstance().pay(payparams);
    }

    // 生成支付签名
    private String generationPaySign(WeltaNiaPay pay) {
        // The key=value pairs are joined with '&' in the same order as the form fields, and the
        // app key is added right after the notifyUrl value with no separator. For example,
        // notifyUrl=X with key K gives "...&notifyUrl=XK".
        String src = String.format("userID=%s&productID=%s&productName=%s&productDesc=%s&money=%s&roleID=%s&roleName=%s&roleLevel=%s&serverID=%s&serverName=%s&extension=%s&notifyUrl=%s%s",
                userId, fmtNull(pay.getProductId()), fmtNull(pay.getProductName()), fmtNull(pay.getProductDesc()), pay.getProductPrice(), fmtNull(pay.getRoleId())
                , fmtNull(pay.getRoleName()), fmtNull(pay.getRoleLevel()), fmtNull(pay.getServerId()), fmtNull(pay.getServerName()), fmtNull(pay.getOrderNum())
                , getParams("PayNotify", ""), getParams("BZAppKey", ""));
        // The whole string is URL-encoded first, then lower-cased, then hashed with MD5. The
        // server has to repeat the same steps in the same order to get a matching sign.
        return BRUtils.getLongMd5(URLEncoder.encode(src).toLowerCase());
    }

    @Override
    public void onUpRole(WeltaNiaState state, WeltaNiaRole roleData) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(roleData));

        UserExtraData extraData = new UserExtraData();
        // The create, online and offline events map to types 2, 3 and 5, and any other event,
        // including a null one, falls through to type 4.
        if (roleData.getRoleEvent() == WeltaNiaRole.Event.create) {
            extraData.setDataType(2); // 创建角色
        } else if (roleData.getRoleEvent() == WeltaNiaRole.Event.online) {
            extraData.setDataType(3); // 游戏登录
        } else if (roleData.getRoleEvent() == WeltaNiaRole.Event.offline) {
            extraData.setDataType(5); // 游戏退出
        } else {
            extraData.setDataType(4); // 角色升级
        }
        extraData.setMoneyNum(BRUtils.fmtInt(roleData.getBalance())); // 角色当前余额
        extraData.setRoleCreateTime(BRUtils.fmtLong(roleData.getCreateTime())); // 角色创建时间
        extraData.setRoleID(fmtNull(roleData.getRoleId())); // 角色ID
        extraData.setRoleName(fmtNull(roleData.getRoleName())); // 角色名
        extraData.setRoleLevel(fmtNull(roleData.getRoleLevel())); // 角色等级
        // Level-up time is sent in seconds, taken from the current clock rather than from
        // roleData.
        extraData.setRoleLevelUpTime(System.currentTimeMillis() / 1000); // 角色升级时间
        // Unlike the other ids, the server id is converted to an int.
        extraData.setServerID(BRUtils.fmtInt(roleData.getServerId())); // 区服ID
        extraData.setServerName(fmtNull(roleData.getServerName())); // 区服名
        BzUser.getInstance().submitExtraData(extraData);

        // Success is reported right after the submit call, without waiting for any SDK response.
        onUpRoleSuccess();
        BRLogger.d("onUpRole....end....");
    }

    private IBzSDKListener sdkListener = new IBzSDKListener() {
        @Override
        public void onResult(int statusCode, String msg) {
            BRLogger.d("%d %s", statusCode, msg);
            // Only the codes listed here are acted on, and every other code is only logged. Login
            // success is not handled here; it comes through onAuthResult.
            switch (statusCode) {
                case 1: // 初始化成功
                    onInitSuccess();
                    break;
                case 2: // 初始化失败
                    onInitFailure(msg);
                    break;
                case 5: // 登录失败
                    onLoginFailure(msg);
                    break;
                case 10:
                    onPaymentSuccess(); // 支付通知由三方的支付回调为准
                    break;
                case 11:
                case 33:
                case 34:
                    onPaymentFailure(msg);
                    break;
            }
        }

        @Override
        public void onLoginResult(String result) {
            BRLogger.d("%s", result);
        }

        @Override
        public void onAuthResult(UToken token) {
            BRLogger.d("%s", token);
            // The token is not trusted until the server verifies it, and the login is only
            // reported once that check finishes.
            requestUserInfo(token);
        }

        @Override
        public void onInitResult(InitResult initResult) {
            BRLogger.d("%s", initResult);
        }

        @Override
        public void onPayResult(PayResult payResult) {
            BRLogger.d("%s", payResult);
        }

        @Override
        public void onLogout() {
            BRLogger.d("");
            // This is the only place onLogoutSuccess is reported, whether the user logged out from
            // onLogout or from the SDK's own UI.
            onLogoutSuccess();
        }

        // 切换账号
        @Override
        public void onSwitchAccount() {
            BRLogger.d("");
        }

        @Override
        public void onSwitchAccount(String result) {
            BRLogger.d("%s", result);
        }
    };

    // 请求登录态之后，必须调用 WELTANIA 的登录接口
    private void requestUserInfo(UToken token) {
        // The SDK's userID and token are sent together with a sign built from them and the app
        // secret.
        FormBody body = new FormBody.Builder()
                .add("userID", token.getUserID())
                .add("token", token.getToken())
                .add("sign", generationSign(token)) // 需要传递一个数据有效性签名避免用户篡改 userID, token, sign
                .build();
        Request request = new Request.Builder().url(getParams("BZHost", "https://super-sdk.399online.com") + "/index.php/super/user/verifyAccount").post(body).build();
        getOkHttp().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BRLogger.w(e);
                onLoginFailure(e.getMessage()); // 获取用户信息失败
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    BRLogger.d("%s", json.toString());
                    if (json.getBoolean("status") == false) {
                        // The exception has no message, so onLoginFailure receives null when the
                        // status is false.
                        throw new RuntimeException();
                    }
                    // userId is assigned from the server response before onLoginSuccess runs, so
                    // any payment started afterwards signs with the verified id.
                    onLoginSuccess(userId = json.getJSONObject("data").getString("userID")); // 获取用户信息成功
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Parse errors, a missing data object and a false status all end here as a
                    // login failure.
                    onLoginFailure(e.getMessage()); // 获取用户信息失败
                }
            }
        });
    }

    // 生成登录校验签名
    private String generationSign(UToken token) {
        String key = getParams("BZAppSecret", "");
        // The pieces are joined with no '&' and without URL-encoding, unlike the payment sign. For
        // example, userID 42, token abc and secret S give "userID=42token=abcS" before hashing.
        String sign = "userID=" + token.getUserID() + "token=" + token.getToken() + key;
        return BRUtils.getLongMd5(sign);
    }
}
