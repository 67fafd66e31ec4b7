/*
 * Stand-in for the 7723 platform SDK's sign-in plug-in (not served by any registry). A run signs an
 * account in with signIn; login then hands its token to the listener, or answers 5 when none is.
 */
package com.bzsuper.sdk.plugin;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.UserExtraData;
import com.bzsuper.sdk.verify.UToken;

public class BzUser {

    private static final BzUser instance = new BzUser();

    private UToken account;
    private UserExtraData extraData;

    public static BzUser getInstance() {
        return instance;
    }

    /**
     * Signs an account in on the platform; null signs it out.
     */
    public void signIn(String userID, String token) {
        account = userID == null ? null : new UToken(userID, token);
    }

    public void login() {
        if (account == null) {
            BzSDK.getInstance().getSDKListener().onResult(5, "login failed: no account signed in");
        } else {
            BzSDK.getInstance().getSDKListener().onAuthResult(account);
        }
    }

    public void logout() {
        BzSDK.getInstance().getSDKListener().onLogout();
    }

    /**
     * Finishes the game's activity (the one given to init).
     */
    public void exit() {
        BzSDK.getInstance().getActivity().finish();
    }

    public void submitExtraData(UserExtraData extraData) {
        this.extraData = extraData;
    }

    public UserExtraData getExtraData() {
        return extraData;
    }
}
