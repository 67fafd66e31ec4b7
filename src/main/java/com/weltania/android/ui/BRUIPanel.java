/*
 * A Dialog built on whichever activity BRCoreActivity reports as top at construction.
 */
package com.weltania.android.ui;

import android.app.Dialog;

import com.weltania.android.core.BRCoreActivity;

/**
 * 悬浮按钮打开的面板: 顶层 Activity 上的对话框.
 */
public class BRUIPanel extends Dialog {

    public BRUIPanel() {
        super(BRCoreActivity.getTopActivity());
    }
}
