/*
 * Immutable result of one SDK call: a success flag and a message, both fixed when it is
 * constructed.
 */
package com.weltania.android.bean;

/**
 * 接口调用结果.
 */
public class WeltaNiaState {

    private final boolean success;
    private final String msg;

    /**
     * The constructor does not check msg, so it can be null.
     */
    public WeltaNiaState(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
