/*
 * Extends Android's activity lifecycle callbacks with three extra hooks that BRCoreActivity fans
 * out: activity results and permission results forwarded from WeltaNiaApi, and configuration
 * changes from BRApplication.
 */
package com.weltania.android.event;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 渠道生命周期: Activity 生命周期加上结果, 权限与配置变化.
 */
public interface BRLifecycleListener extends Application.ActivityLifecycleCallbacks {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfiguration(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
