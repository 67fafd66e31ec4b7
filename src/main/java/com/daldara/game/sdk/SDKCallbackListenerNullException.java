package com.daldara.game.sdk;

/**
 * 回调为空异常.
 */
public class SDKCallbackListenerNullException extends Exception {
}
