/*
 * Stand-in for the 7723 platform SDK's billing plug-in (not served by any registry). It keeps the
 * order and answers unpaid (11), unless a test's own call set it paid (10).
 */
package com.bzsuper.sdk.plugin;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.PayParams;

public class BzPay {

    private static final BzPay instance = new BzPay();

    private PayParams params;
    private boolean paid;

    public static BzPay getInstance() {
        return instance;
    }

    /**
     * For tests only.
     */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(PayParams params) {
        this.params = params;
        if (paid) {
            BzSDK.getInstance().getSDKListener().onResult(10, "pay success");
        } else {
            BzSDK.getInstance().getSDKListener().onResult(11, "pay failed: not paid");
        }
    }

    public PayParams getParams() {
        return params;
    }
}
