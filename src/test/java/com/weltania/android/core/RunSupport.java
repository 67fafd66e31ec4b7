package com.weltania.android.core;

import android.os.Looper;

import com.weltania.android.utils.BRHashMap;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the example: the loaded config maps, and a wait that runs the main looper.
 */
public class RunSupport {

    /**
     * Returns the live map, so a put changes the config for every later reader.
     */
    public static BRHashMap sdkParams() {
        return BRCoreConfig.getSdkConfig().sdkParams;
    }

    public static BRHashMap envParams() {
        return BRCoreConfig.getSdkConfig().envParams;
    }

    /**
     * Runs the main looper until the condition holds, for at most 5 s.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 5 s. On timeout this returns quietly, so callers must check the
        // condition again.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // Runs queued main-thread tasks. The sleep lets background threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
