/*
 * Mirrors SDK log calls into a separate devtools app by inserting rows into that app's content
 * provider. The constructor launches that app's activity. If any step there throws, enabled turns
 * false and every later log call does nothing. Each record becomes a URI built from kind and name,
 * plus numbered data values. After the third onUpRole record, a one-time scripted check opens a
 * result activity and then requests storage permission from the top activity.
 */
package com.weltania.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.weltania.android.BRApplication;
import com.weltania.android.core.BRCoreActivity;
import com.weltania.android.core.BRCoreConfig;
import com.weltania.android.core.BRCoreContext;

import java.lang.reflect.Field;

/**
 * 测试工具.
 */
public class BRDevtool {

    /**
     * content://com.weltania.devtools.Provider
     */
    private static final String PROVIDER_URI = "content://com.weltania.devtools.Provider";
    private static final String DEVTOOLS_PACKAGE = "com.weltania.devtools";
    /**
     * Request code shared by the result activity and both permission requests.
     */
    private static final int DEVTOOL_REQUEST_CODE = 130;

    private ContentResolver resolver;
    private String packageName = "";
    private String appName = "";

    private boolean enabled = true;
    private BRUtils.Worker worker;
    private int upCount = 0;


    private BRDevtool(final Application application) {
        try {
            Intent intent = new Intent();
            intent.setClassName(DEVTOOLS_PACKAGE, "com.weltania.devtools.ui.DebugActivity");
            // NEW_TASK is needed because the activity is started from an application context
            // rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);

            resolver = application.getContentResolver();

            packageName = application.getPackageName();
            appName = BRUtils.getAppName();

            // These entries are sent 2 s later. By then init has assigned instance, so getInstance
            // below returns this object.
            BRUtils.postDelayed(new BRUtils.Worker() {
                @Override
                protected void onRunning() throws Throwable {

                    if (application instanceof BRApplication) {
                        onLoad(true);
                    }

                    logEvent("WeltaNia", "9.6.4");

                    try {
                        Field field = BRCoreContext.getChannel().getClass().getDeclaredField("TAG");
                        field.setAccessible(true);
                        BRDevtool.getInstance().logEvent(
                                "Channel", field.get(null), BRCoreConfig.getChannelName());
                    } catch (Throwable e) {
                        BRLogger.w(e);
                    }
                }
            }, 2000);


        } catch (Throwable e) {
            // A missing devtools app, or any other failure here, turns off all logging for this
            // instance.
            enabled = false;
            BRLogger.w(e);
        }
    }

    private String callerMethodName(int depth) {

        if (!isEnabled()) {
            return "";
        }

        // The offset 4 assumes the call comes straight from logCodeCaller or logEventCaller. Depth
        // 1 reads one frame further out than depth 0.
        return Thread.currentThread().getStackTrace()[4 + depth].getMethodName();
    }

    private String callerClassName(int depth) {

        if (!isEnabled()) {
            return "";
        }
        return Thread.currentThread().getStackTrace()[4 + depth].getClassName();
    }

    private Uri buildUri(String kind, String name) {

        // For kind "event" and name "Channel", this gives the provider base followed by
        // /event/Channel.
        return Uri.parse(String.format("%s/%s/%s", PROVIDER_URI, kind, name));
    }

    private boolean isPrimitiveValue(Object value) {

        // Boxed primitives and String are stored as text; anything else is converted to JSON.
        return value instanceof Integer
                || value instanceof Byte
                || value instanceof Long
                || value instanceof Double
                || value instanceof Float
                || value instanceof Character
                || value instanceof Short
                || value instanceof String
                || value instanceof Boolean;
    }

    /**
     * 构造Content values. 数组参数会展开为多个值.
     *
     * @param params 参数集合
     * @return ContentValues对象
     */
    private ContentValues buildValues(Object... params) {

        ContentValues values = new ContentValues();

        int index = 0;
        // Slots 0 to 2 always hold the time, package name and app name, so caller values start at
        // data[3].
        values.put(String.format("data[%d]", index++), System.currentTimeMillis());
        values.put(String.format("data[%d]", index++), packageName);
        values.put(String.format("data[%d]", index++), appName);
        for (int i = 0; i < params.length; i++) {

            // Empty values are skipped without using an index, so later values move down one slot.
            if (BRUtils.isEmpty(params[i])) {
                continue;
            }

            String key = String.format("data[%d]", index++);

            if (isPrimitiveValue(params[i])) {
                values.put(key, String.valueOf(params[i]));
            } else if (params[i] instanceof Object[]) {
                // Undoes the increment so the array's elements start in the reserved slot. The
                // caller helpers pass params as a nested array, so logCodeCaller(true) gives
                // data[3]=caller class, data[4]=caller method and data[5]="true". Only Object[] is
                // flattened, and only one level deep.
                index--;
                for (Object object : (Object[]) params[i]) {
                    String elementKey = String.format("data[%d]", index++);
                    if (isPrimitiveValue(object)) {
                        values.put(elementKey, String.valueOf(object));
                    } else {
                        values.put(elementKey, BRJson.toJson(object));
                    }
                }
            } else {
                values.put(key, BRJson.toJson(params[i]));
            }
        }

        return values;

    }

    private void insertRecord(String kind, String name, Object... params) {

        try {

            if (!isEnabled()) {
                return;
            }

            // Insert failures are caught below and only logged, so logging never throws to the
            // caller.
            resolver.insert(buildUri(kind, name), buildValues(params));

            if ("onUpRole".equals(name)) {
                upCount++;
                // upCount keeps growing, but the worker is scheduled only on exactly the third
                // onUpRole and only if none exists yet.
                if (BRUtils.isEmpty(worker) && upCount == 3) {
                    worker = createDebugWorker();
                    BRUtils.postDelayed(worker, 3000);
                    BRUtils.longToast("3s后将进行测试, 5s内请勿操作游戏");
                }
            }

        } catch (Throwable e) {
            BRLogger.w(e);
        }

    }

    private static final String EVENT_KIND = "event";
    private static final String CODE_KIND = "code";

    private static BRDevtool instance;

    /**
     * 初始化入口.
     */
    public static void init(Application context) {
        // Each call builds a new instance, which launches the devtools activity again.
        instance = new BRDevtool(context);
    }

    public static BRDevtool getInstance() {

        if (BRUtils.isEmpty(instance)) {
            init(BRUtils.getApplication());
        }

        return instance;
    }

    /**
     * 启动后立即返回RESULT_OK并结束.
     */
    public static class DebugActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @JavascriptInterface
    public void ping() {

        // Posts an empty task to the main thread. It can be called from JavaScript once this
        // object is added to a WebView.
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

            }
        });
    }

    @JavascriptInterface
    public void requestStoragePermission() {

        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                Activity activity = BRCoreActivity.getTopActivity();
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Activity.requestPermissions exists only from API 23, so older devices get a
                // toast instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(permissions, DEVTOOL_REQUEST_CODE);
                } else {
                    BRUtils.longToast("请使用Android版本高于6.0设备测试该功能.");
                }
            }
        });

    }

    private BRUtils.Worker createDebugWorker() {

        // The top activity is captured when the worker is built, not when it runs 3 s later.
        final Activity activity = BRCoreActivity.getTopActivity();

        final BRUtils.Worker proceedTestingWorker = new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

                // Android 6.0以下版本不需要检查权限, apk安装时已全部授权.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(permissions, DEVTOOL_REQUEST_CODE);
                } else {
                    BRUtils.longToast("请使用版本高于6.0的设备测试该功能.");
                }
                // This toast follows the request at once and does not wait for the user's answer.
                BRUtils.longToast("测试结束, 请手动点击设备返回功能完善测试");
            }
        };

        return new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {

                Intent intent = new Intent(activity, DebugActivity.class);
                activity.startActivityForResult(intent, DEVTOOL_REQUEST_CODE);
                // The permission step runs 1 s after the result activity starts, about 4 s after
                // the third onUpRole.
                BRUtils.postDelayed(proceedTestingWorker, 1000);
            }
        };

    }

    public boolean isEnabled() {
        return enabled;
    }

    private void onLoad(boolean upSdk) {

        // Passes upSdk through logCodeCaller, which adds caller names read from the stack.
        logCodeCaller(upSdk);
    }

    /**
     * 自动获取调用栈方法信息的code日志方法.
     *
     * @param params 上报参数
     */
    public void logCodeCaller(Object... params) {
        insertRecord(CODE_KIND, callerMethodName(0), callerClassName(1), callerMethodName(1), params);
    }


    /**
     * log事件.
     *
     * @param name   event名称
     * @param params event参数
     */
    public void logEvent(String name, Object... params) {
        insertRecord(EVENT_KIND, name, params);
    }

    /**
     * 自动获取调用栈方法信息的event日志方法.
     *
     * @param params 上报参数
     */
    public void logEventCaller(Object... params) {
        insertRecord(EVENT_KIND, callerMethodName(0), callerClassName(1), callerMethodName(1), params);
    }

}
