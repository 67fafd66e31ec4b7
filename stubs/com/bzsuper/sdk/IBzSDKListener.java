/*
 * Stand-in for the 7723 platform SDK's listener interface (not served by any registry).
 */
package com.bzsuper.sdk;

import com.bzsuper.sdk.verify.UToken;

public interface IBzSDKListener {

    void onResult(int statusCode, String msg);

    void onLoginResult(String result);

    void onAuthResult(UToken token);

    void onInitResult(InitResult initResult);

    void onPayResult(PayResult payResult);

    void onLogout();

    void onSwitchAccount();

    void onSwitchAccount(String result);
}
