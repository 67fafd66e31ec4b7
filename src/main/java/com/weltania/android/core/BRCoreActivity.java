/*
 * Tracks live activities in the order they were last resumed and fans every lifecycle event out to
 * listeners that channels register. init registers a fresh instance with the Application and
 * replaces the eager one. Listeners should therefore be added only after init, because those held
 * by the old instance stop receiving events. Activity results and permission results arrive from
 * WeltaNiaApi, and configuration changes from BRApplication, rather than from Android.
 */
package com.weltania.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.ui.BRUIDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 跟踪 Activity, 把每个生命周期时刻转给渠道添加的监听器.
 */
public class BRCoreActivity implements BRLifecycleListener {

    /**
     * Created eagerly so getInstance never returns null; init swaps in the instance that is
     * actually registered.
     */
    private static BRCoreActivity instance = new BRCoreActivity();

    /**
     * Its last element is the most recently resumed activity; Android delivers lifecycle callbacks
     * on the main thread.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * Copy-on-write, so a listener added during a dispatch does not disturb the loop in progress,
     * which keeps iterating the snapshot it started with.
     */
    private final List<BRLifecycleListener> listeners = new CopyOnWriteArrayList<BRLifecycleListener>();

    static void init(Application application) {
        instance = new BRCoreActivity();
        application.registerActivityLifecycleCallbacks(instance);
    }

    public static BRCoreActivity getInstance() {
        return instance;
    }

    public static Activity getTopActivity() {
        List<Activity> list = instance.activities;
        // Returns null when the list is empty, for example before any activity is created or after
        // all have been destroyed.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public void addListener(BRLifecycleListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Appended on create; each resume later moves it to the end.
        activities.add(activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing and then re-adding moves an activity to the end: [A, B] with A resumed becomes
        // [B, A], so getTopActivity returns A. Removal does nothing if the activity is absent, so
        // one never seen in onCreate is still added here.
        activities.remove(activity);
        activities.add(activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
        // Runs after the listeners, on every resume.
        BRUIDebug.getInstance().attach();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (BRLifecycleListener listener : listeners) {
            listener.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dropping the activity keeps getTopActivity from returning one that has been destroyed.
        activities.remove(activity);
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Not an Android callback; WeltaNiaApi.onActivityResult forwards it here.
        for (BRLifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfiguration(Configuration newConfig) {
        // Reached from BRApplication.onConfigurationChanged.
        for (BRLifecycleListener listener : listeners) {
            listener.onConfiguration(newConfig);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded from WeltaNiaApi.onRequestPermissionsResult.
        for (BRLifecycleListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
