/*
 * Starts the SDK core when the process Application is created, and passes configuration changes on
 * to the activity tracker, which fans them out to channel listeners.
 */
package com.weltania.android;

import android.app.Application;
import android.content.res.Configuration;

import com.weltania.android.core.BRCoreActivity;
import com.weltania.android.core.BRCoreContext;

/**
 * 游戏的 Application: 启动 SDK 核心.
 */
public class BRApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Has to run before any SDK call: it loads the config, creates the tracker and builds the
        // channel.
        BRCoreContext.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // getInstance here returns the tracker that BRCoreContext.init put in place during
        // onCreate.
        BRCoreActivity.getInstance().onConfiguration(newConfig);
    }
}
