/*
 * Callback contract that hands the game an int result code and a text message.
 */
package com.daldara.game.sdk;

/**
 * 游戏侧回调: 结果码与结果内容.
 */
public interface SDKCallBackListener {

    void callBack(int code, String msg);
}
