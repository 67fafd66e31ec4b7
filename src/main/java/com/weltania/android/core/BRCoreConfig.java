/*
 * Loads one JSON asset at startup and copies its sdk object into sdkParams and its env object into
 * envParams, key by key. Channels read sdkParams through getParams. The core and UI read envParams
 * for the debug flag, the service flag and URL, and the channel code and class. A read or parse
 * error is only logged, which leaves the maps empty or partly filled.
 */
package com.weltania.android.core;

import android.content.Context;

import com.weltania.android.utils.BRHashMap;
import com.weltania.android.utils.BRLogger;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

/**
 * SDK 配置: 启动时从 assets/weltania_config.json 读入 SDK 参数表(sdk)与运行环境表(env).
 */
public class BRCoreConfig {

    private static final String CONFIG_FILE = "weltania_config.json";

    private static final BRCoreConfig config = new BRCoreConfig();

    /**
     * SDK 参数, 含 Sign.
     */
    final BRHashMap sdkParams = new BRHashMap();

    /**
     * 运行环境, 含 channelCode.
     */
    final BRHashMap envParams = new BRHashMap();

    static void load(Context context) {
        // Both maps are cleared first, so a failed reload leaves empty or partial maps rather than
        // stale ones.
        config.sdkParams.clear();
        config.envParams.clear();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // The \A delimiter makes Scanner return the whole stream as one token; an empty file
            // makes next() throw, which the catch below absorbs.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // A missing sdk or env object throws; if sdk is present but env is missing, sdkParams
            // stays filled and envParams stays empty.
            put(config.sdkParams, json.getJSONObject("sdk"));
            put(config.envParams, json.getJSONObject("env"));
        } catch (Throwable e) {
            BRLogger.w(e, "读取SDK配置错误");
        }
    }

    private static void put(BRHashMap map, JSONObject json) throws Exception {
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values keep their JSON types, such as Boolean, Integer or String, and getParams
            // later casts them as they are.
            map.put(key, json.get(key));
        }
    }

    public static BRCoreConfig getSdkConfig() {
        return config;
    }

    /**
     * Returns the same shared instance as getSdkConfig.
     */
    public static BRCoreConfig getServerConfig() {
        return config;
    }

    public static String getChannelId() {
        return BRCoreContext.getChannel().getSdkFlag();
    }

    public static String getChannelName() {
        return BRCoreContext.getChannel().getSdkName();
    }

    @SuppressWarnings("unchecked")
    public <T> T getParams(String key, T def) {
        Object value = sdkParams.get(key);
        // The cast is unchecked: a stored Integer requested with a String default comes back as an
        // Integer and fails with ClassCastException where the caller assigns it.
        return value == null ? def : (T) value;
    }

    public boolean isDebugEnabled() {
        // String.valueOf turns a missing key into "null", which parses as false; both a JSON true
        // and the text "true" give true, in any letter case.
        return Boolean.parseBoolean(String.valueOf(envParams.get("debug")));
    }

    public boolean isServiceEnabled() {
        return Boolean.parseBoolean(String.valueOf(envParams.get("service")));
    }

    public String getServiceUrl() {
        // A missing key yields the text "null", not null.
        return String.valueOf(envParams.get("serviceUrl"));
    }
}
