/*
 * Single-method callback carrying an untyped value; BRUIChat passes a BRMessage through it.
 */
package com.weltania.android.event;

/**
 * 值回调.
 */
public interface BRValueListener {

    void onValue(Object value);
}
