/*
 * An ImageView holding the floating button's icon, set through setIcon, which also keeps an
 * autoHide flag that starts true.
 */
package com.weltania.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 悬浮按钮图标.
 */
public class BRFloating extends ImageView {

    private boolean autoHide = true;

    public BRFloating(Context context) {
        super(context);
    }

    public void setIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }
}
