/*
 * Shows a debug icon in a top-left window when debug mode is on, and sends SDK log calls to a
 * devtool console. Log calls made before attach runs are queued in pendingEntries. attach creates
 * the console, replays that queue and adds the icon through the top activity's WindowManager. If
 * debug is off or attach fails, the queue is set to null; after that, records are dropped and the
 * caller-name helpers return empty strings. Tapping the icon opens the console instead of a panel.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brplug.devtool.ui.BRUIDevtool;
import com.weltania.android.BRApplication;
import com.weltania.android.R;
import com.weltania.android.core.BRCoreActivity;
import com.weltania.android.core.BRCoreConfig;
import com.weltania.android.core.BRCoreContext;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BRUIDebug extends BRUIFloatingBase {


    private static BRUIDebug instance;


    private WindowManager windowManager;

    // 记录在devtool创建之前的操作
    private List<LogEntry> pendingEntries = new ArrayList<LogEntry>();

    /**
     * Debug按钮初始化入口.
     */
    public static void init(Application context) {
        instance = new BRUIDebug(context);
    }


    /**
     * 记录SDK操作日志.
     *
     * @param type   事件类型. event:事件, code:方法
     * @param name   事件名称
     * @param params 参数内容
     */
    private void record(String type, String name, Object... params) {
        // When a console exists, the entry goes straight to it with the current time. Otherwise it
        // is queued with its own creation time. Once the queue is null, the call does nothing.
        if (BRUtils.isNotEmpty(devtool)) {
            devtool.onInvoke(type, name, System.currentTimeMillis(), params);
        } else if (pendingEntries != null) {
            pendingEntries.add(new LogEntry(type, name, params));
        }
    }

    /**
     * 获取日志记录方法名, 未能attach时会返回空.
     *
     * @return 方法名称
     */
    private String callerMethodName(int depth) {
        if (pendingEntries != null) {
            // The fixed offset 4 skips the frames between the stack walk and the public logging
            // method. So these helpers give the right names only when called directly from
            // logCodeCaller or logEventCaller. Depth 1 reads one frame further out than depth 0.
            return Thread.currentThread().getStackTrace()[4 + depth].getMethodName();
        }
        // A null queue means no console will ever exist, so the stack walk is skipped.
        return "";
    }

    /**
     * 获取日志记录类名, 未能attach时会返回空.
     *
     * @return 类名
     */
    private String callerClassName(int depth) {
        if (pendingEntries != null) {
            return Thread.currentThread().getStackTrace()[4 + depth].getClassName();
        }
        return "";
    }


    public static BRUIDebug getInstance() {

        if (BRUtils.isEmpty(instance)) {
            init(BRUtils.getApplication());
        }

        return instance;
    }

    private static final String EVENT_KIND = "event";
    private static final String CODE_KIND = "code";

    @Override
    protected void applyDefaults(Context context, AttributeSet attrs) {

        size = BRUtils.dp2px(32.0F);

        super.applyDefaults(context, attrs);
    }

    private BRUIDevtool devtool;

    /**
     * 记录code日志.
     *
     * @param name   log事件名称
     * @param params 参数信息
     */
    public void logCode(String name, Object... params) {
        record(CODE_KIND, name, params);
    }

    /**
     * 自动获取调用栈方法信息的code日志方法.
     *
     * @param params 上报参数
     */
    public void logCodeCaller(Object... params) {
        // The record name is the calling method. The caller's class and method become the first
        // two parameters, followed by params as one nested array.
        record(CODE_KIND, callerMethodName(0), callerClassName(1), callerMethodName(1), params);
    }


    /**
     * log事件.
     *
     * @param name   event名称
     * @param params event参数
     */
    public void logEvent(String name, Object... params) {
        record(EVENT_KIND, name, params);
    }

    /**
     * 自动获取调用栈方法信息的event日志方法.
     *
     * @param params 上报参数
     */
    public void logEventCaller(Object... params) {
        record(EVENT_KIND, callerMethodName(0), callerClassName(1), callerMethodName(1), params);
    }


    /**
     * 日志信息容器类.
     */
    private static class LogEntry {

        /**
         * 日志类型
         */
        String kind;

        /**
         * 记录日志的方法名
         */
        String method;

        /**
         * 参数信息
         */
        Object[] args;

        /**
         * 发生的时间
         */
        long timestamp = System.currentTimeMillis();


        /**
         * The timestamp is set when the entry is created, so replayed entries keep the time of the
         * original call rather than the time of attach.
         */
        public LogEntry(String kind, String method, Object... args) {
            this.kind = kind;
            this.method = method;
            this.args = args;
        }
    }

    private BRUIDebug() {
        this(BRCoreContext.getContext());
    }

    public BRUIDebug(Context context) {
        this(context, null);
    }

    public BRUIDebug(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BRUIDebug(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHideToEdge(false);
        setDockSide(0);
        setIdleAlpha(1.0F);
    }

    @Override
    protected BRFloating createFloating(Context context) {

        BRFloating floating = super.createFloating(context);
        floating.setIcon(context.getDrawable(R.drawable.weltania_devtool));
        floating.setAutoHide(false);

        return floating;
    }

    @Override
    protected boolean consumeTouch(MotionEvent event) {
        return true;
    }

    @Override
    protected boolean onTap(MotionEvent event) {

        // devtool is assigned only in attach, so a tap relies on attach having reached that step.
        devtool.show();

        return true;
    }

    @Override
    protected BRUIPanel createPanel() {
        return null;
    }

    /**
     * 将DEBUG图标界面固定在左上角.
     */
    public synchronized void attach() {

        // After a successful attach the view has a parent, so a second call skips this block and
        // only sets the queue to null below.
        if (BRCoreConfig.getSdkConfig().isDebugEnabled()
                && BRUtils.isEmpty(getParent())) {

            Activity activity = BRCoreActivity.getTopActivity();
            try {
                devtool = new BRUIDevtool(activity);

                // devtool is already set, so these entries go straight to the console. They appear
                // ahead of the replayed queue even though the queued entries are older.
                logCode("Extend", "", "", activity.getApplication() instanceof BRApplication);

                logCode("WELTANIA", "", "", "9.6.6");
                try {
                    // Reads the static TAG field of the channel object's runtime class. get(null)
                    // works only for a static field, and any failure just leaves this entry out.
                    Field field = BRCoreContext.getChannel().getClass().getDeclaredField("TAG");
                    field.setAccessible(true);
                    logCode("Channel", "", "", field.get(null), BRCoreConfig.getChannelId());
                } catch (Throwable ignore) {
                }

                // Replays the queue through invoke with false as the first argument. The queue is
                // not cleared, and later records bypass it because devtool is now set.
                for (LogEntry entry : pendingEntries) {
                    devtool.invoke(false, entry.kind, entry.method, entry.timestamp, entry.args);
                }

                WindowManager.LayoutParams params = createLayoutParams();
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.y = 0;
                params.x = 0;

                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(this, params);
                // Returning here keeps the queue non-null, so the caller-name helpers keep
                // working.
                return;

            } catch (Throwable e) {
                BRLogger.w(e);
            }

        }
        // Reached when debug is off, the view already has a parent, or a step threw. From now on
        // nothing is queued.
        pendingEntries = null;
    }

}
