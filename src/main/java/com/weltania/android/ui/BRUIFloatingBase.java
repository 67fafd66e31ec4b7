/*
 * A square overlay button that attaches itself to the current top activity's window and opens a
 * dialog panel when tapped. Construction builds the inner icon view through createFloating at a
 * fixed 48 dp size. setVisible adds or removes this view through the activity's WindowManager,
 * using createLayoutParams and getDefaultPosition, which subclasses can override. Touches go
 * through onTouchEvent, which calls onTap on each finger lift, and onTap shows whatever
 * createPanel returns.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltania.android.core.BRCoreActivity;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

/**
 * 悬浮按钮基类: 加到顶层 Activity 的窗口上, 点击打开面板.
 */
public class BRUIFloatingBase extends FrameLayout {

    /**
     * 按钮边长(px).
     */
    protected int size = BRUtils.dp2px(48.0F);

    private BRFloating floatingView;

    private WindowManager windowManager;

    private boolean hideToEdge;
    private int dockSide;

    public BRUIFloatingBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // applyDefaults runs after this class's field initialisers, so size is set, but before any
        // subclass's, so overrides of applyDefaults or createFloating must not rely on subclass
        // fields.
        applyDefaults(context, attrs);
    }

    protected void applyDefaults(Context context, AttributeSet attrs) {
        // Being clickable makes the base onTouchEvent consume ACTION_DOWN, so the rest of the
        // gesture, including the ACTION_UP that triggers onTap, is delivered here.
        setClickable(true);
        floatingView = createFloating(context);
        addView(floatingView, new LayoutParams(size, size));
    }

    protected BRFloating createFloating(Context context) {
        return new BRFloating(context);
    }

    public BRFloating getFloatingView() {
        return floatingView;
    }

    public void setHideToEdge(boolean hideToEdge) {
        this.hideToEdge = hideToEdge;
    }

    public void setDockSide(int dockSide) {
        this.dockSide = dockSide;
    }

    public void setIdleAlpha(float alpha) {
        floatingView.setAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every finger lift counts as a tap, with no check for movement, and onTap's return value
        // is ignored.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            onTap(event);
        }
        return consumeTouch(event);
    }

    protected boolean consumeTouch(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    protected boolean onTap(MotionEvent event) {
        // A fresh panel is requested on every tap, and a null result simply shows nothing.
        BRUIPanel panel = createPanel();
        if (panel != null) {
            panel.show();
        }
        return true;
    }

    protected BRUIPanel createPanel() {
        return null;
    }

    protected WindowManager.LayoutParams createLayoutParams() {
        // TYPE_APPLICATION through the activity's window manager ties the overlay to that
        // activity, NOT_FOCUSABLE leaves key input with it, and NO_LIMITS lets the button sit
        // beyond the screen edges.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // With top-left gravity, params.x and params.y are pixel offsets from the window's
        // top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /**
     * 显示时加到顶层 Activity 窗口的默认位置, 隐藏时移除.
     */
    public synchronized void setVisible(boolean visible) {
        // The parent checks make a second show while attached, or a hide while detached, do
        // nothing.
        if (visible && getParent() == null) {
            Activity activity = BRCoreActivity.getTopActivity();
            WindowManager.LayoutParams params = createLayoutParams();
            int[] position = getDefaultPosition();
            params.x = position[0];
            params.y = position[1];
            // The manager is kept so removal goes through the one that added the view, even if the
            // top activity has changed since.
            windowManager = activity.getWindowManager();
            windowManager.addView(this, params);
        } else if (!visible && getParent() != null) {
            windowManager.removeView(this);
        }
    }

    protected int[] getDefaultPosition() {
        return new int[]{0, 0};
    }
}
