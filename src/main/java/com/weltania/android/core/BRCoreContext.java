/*
 * Boots the SDK core in a fixed order. It keeps the application context, loads the config,
 * registers the activity tracker and starts the debug UI. It then builds the channel named by env
 * channelClass through reflection and passes it channelCode and that class name. If any step of
 * channel creation fails, the failure is logged and channel stays null, and every later getChannel
 * caller sees null.
 */
package com.weltania.android.core;

import android.app.Application;
import android.content.Context;

import com.weltania.android.platform.WeltaNiaChannel;
import com.weltania.android.ui.BRUIDebug;
import com.weltania.android.utils.BRLogger;

import java.lang.reflect.Method;

/**
 * SDK 核心: 启动时读入配置, 跟踪 Activity, 创建配置中的渠道.
 */
public class BRCoreContext {

    private static Context context;

    private static WeltaNiaChannel channel;

    public static void init(Application application) {
        context = application;
        // The config has to load before the channel lookup below, because the class name comes
        // from envParams.
        BRCoreConfig.load(application);
        BRCoreActivity.init(application);
        BRUIDebug.init(application);
        Object code = BRCoreConfig.getSdkConfig().envParams.get("channelCode");
        Object name = BRCoreConfig.getSdkConfig().envParams.get("channelClass");
        try {
            // Needs an accessible no-argument constructor; a missing channelClass becomes the
            // class name "null", which fails to load.
            channel = (WeltaNiaChannel) Class.forName(String.valueOf(name)).getDeclaredConstructor().newInstance();
            // setSdkCode is protected, so it is reached through reflection with setAccessible; a
            // missing channelCode is stored as the text "null".
            Method method = WeltaNiaChannel.class.getDeclaredMethod("setSdkCode", String.class, String.class);
            method.setAccessible(true);
            method.invoke(channel, String.valueOf(code), String.valueOf(name));
        } catch (Throwable e) {
            BRLogger.w(e, "创建渠道错误");
        }
    }

    public static Context getContext() {
        return context;
    }

    public static WeltaNiaChannel getChannel() {
        return channel;
    }

    /**
     * SDK 数据: 持有参数表与环境表.
     */
    private BRCoreConfig getSdkData() {
        return BRCoreConfig.getSdkConfig();
    }
}
