/*
 * Keeps one customer-service floating icon that can be shown only while a chat is open. openChat
 * creates the chat and passes this object to it. Each value delivered to onValue makes the icon
 * blink until the chat panel is opened. closeChat releases the chat so that a new one can be
 * created.
 */
package com.weltania.android.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.weltania.android.R;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.core.BRCoreConfig;
import com.weltania.android.core.BRCoreContext;
import com.weltania.android.data.BRMessage;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

public class BRUISocket extends BRUIFloatingBase implements BRValueListener {

    /**
     * Built when the class is first loaded, using the core context, so that context must be ready
     * before this class is first touched.
     */
    private static BRUISocket instance = new BRUISocket();

    private BRUIChat chat;

    /**
     * Field initializers run after the base constructor, so the animator targets the floating view
     * as it exists at that point.
     */
    private final ObjectAnimator ringAnimator = createAnimator();

    private ObjectAnimator createAnimator() {

        ObjectAnimator animator = ObjectAnimator.ofFloat(getFloatingView(), "alpha", 0f, 1f);
        // Alpha goes from 0 to 1 in 500 ms and back again, endlessly, giving a one-second blink
        // cycle.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setDuration(500);

        return animator;
    }

    private BRUISocket() {
        this(BRCoreContext.getContext());
    }

    public BRUISocket(Context context) {
        this(context, null);
    }

    public BRUISocket(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BRUISocket(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHideToEdge(false);
        setDockSide(0);
        setIdleAlpha(1f);
    }

    public static BRUISocket getInstance() {

        return instance;
    }

    @Override
    protected BRFloating createFloating(Context context) {

        BRFloating floating = super.createFloating(context);
        floating.setIcon(context.getDrawable(R.drawable.weltania_customer_service));
        floating.setAutoHide(false);

        return floating;
    }

    public void openChat(WeltaNiaRole role) {

        // At most one chat exists at a time. A call while one is open, or with an empty role, does
        // nothing.
        if (BRUtils.isInitialized()
                && BRCoreConfig.getServerConfig().isServiceEnabled()
                && BRUtils.isEmpty(chat)
                && BRUtils.isNotEmpty(role)) {
            chat = new BRUIChat(role, this);
        }
    }

    public void onNewMessage(BRMessage message) {

        ringAnimator.start();
    }

    @Override
    public synchronized void setVisible(boolean visible) {

        // Without an open chat the icon is always hidden, whatever is requested.
        super.setVisible(visible && BRUtils.isNotEmpty(chat));
    }

    @Override
    protected BRUIPanel createPanel() {

        // Opening the panel stops the blink and restores full opacity, because a cancelled
        // animator can leave alpha partway.
        ringAnimator.cancel();
        getFloatingView().setAlpha(1f);

        return chat;
    }

    @Override
    protected int[] getDefaultPosition() {

        // Bottom-right corner: on a 1080-pixel-wide screen at 3x density, x = 1080 - 144 = 936.
        return new int[]{BRUtils.getScreenWidth() - BRUtils.dp2px(48.0F), BRUtils.getScreenHeight()};
    }

    /**
     * 移除聊天界面.
     */
    public void closeChat() {

        if (BRUtils.isNotEmpty(chat)) {
            chat.release();
            chat.dismiss();
            chat = null;
        }
    }

    @Override
    public void onValue(Object value) {


        // A value that is not a BRMessage throws ClassCastException here.
        onNewMessage((BRMessage) value);
    }
}
