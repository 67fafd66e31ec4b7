/*
 * Stand-in for the 7723 platform SDK's sign-in token (not served by any registry).
 */
package com.bzsuper.sdk.verify;

public class UToken {

    private final String userID;
    private final String token;

    public UToken(String userID, String token) {
        this.userID = userID;
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "UToken{userID=" + userID + "}";
    }
}
