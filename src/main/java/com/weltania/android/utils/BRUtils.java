/*
 * Static helpers for the SDK: lenient number parsing through BigDecimal, MD5 hex digests,
 * emptiness checks, running Worker tasks on the main thread, reaching the Application by
 * reflection, and pixel sizes from the system display metrics. Worker wraps a task so anything it
 * throws is logged instead of propagating, which is why mainThread, postDelayed and longToast all
 * take Workers.
 */
package com.weltania.android.utils;

import android.app.Application;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.weltania.android.core.WeltaNiaApi;

import java.math.BigDecimal;
import java.security.MessageDigest;

/**
 * SDK 工具方法.
 */
public class BRUtils {

    /**
     * 任务: 执行中抛出的异常只记录日志.
     */
    public abstract static class Worker implements Runnable {

        protected abstract void onRunning() throws Throwable;

        @Override
        public void run() {
            try {
                onRunning();
            } catch (Throwable e) {
                BRLogger.w(e);
            }
        }
    }

    /**
     * Values parse through their trimmed string form; null becomes "null" and, like any
     * non-numeric text, falls back to zero, so " 6.5 " gives 6.5 and "abc" gives 0.
     */
    private static BigDecimal toDecimal(Object value) {
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (Throwable e) {
            return BigDecimal.ZERO;
        }
    }

    public static int fmtInt(Object value) {
        // intValue truncates toward zero and keeps only the low 32 bits on overflow: "6.9" gives
        // 6, "-6.9" gives -6 and "3000000000" gives -1294967296.
        return toDecimal(value).intValue();
    }

    public static long fmtLong(Object value) {
        return toDecimal(value).longValue();
    }

    public static float fmtFloat(Object value) {
        return toDecimal(value).floatValue();
    }

    public static String getLongMd5(String src) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes at two hex digits, so byte -1 prints ff
                // and the 16-byte digest gives 32 lowercase characters; a null src fails inside
                // the try and yields "".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Throwable e) {
            BRLogger.w(e);
            return "";
        }
    }

    public static boolean isEmpty(Object value) {
        // Only null and zero-length text count as empty; a blank "  " or an empty collection does
        // not.
        return value == null || (value instanceof CharSequence && ((CharSequence) value).length() == 0);
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static void longToast(final String msg) {
        mainThread(new Worker() {
            @Override
            protected void onRunning() throws Throwable {
                Toast.makeText(getApplication(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void postDelayed(Worker worker, long delayMillis) {
        // Always queued, even when called on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(worker, delayMillis);
    }

    /**
     * 在主线程执行: 已在主线程时立即执行.
     */
    public static void mainThread(Worker worker) {
        // On the main thread the worker runs before this returns; elsewhere it is queued and runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            worker.run();
        } else {
            new Handler(Looper.getMainLooper()).post(worker);
        }
    }

    public static Application getApplication() {
        try {
            // currentApplication is static, hence the null receiver; any reflection failure is
            // logged and gives null.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            BRLogger.w(e);
            return null;
        }
    }

    public static String getAppName() {
        Application application = getApplication();
        return String.valueOf(application.getApplicationInfo().loadLabel(application.getPackageManager()));
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 1.75 is 17.5, plus 0.5
        // gives 18.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static boolean isInitialized() {
        return WeltaNiaApi.getInstance().isInitialized();
    }
}
