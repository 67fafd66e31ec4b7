package com.weltania.android.utils;

import java.util.HashMap;

/**
 * SDK 参数表.
 */
public class BRHashMap extends HashMap<String, Object> {
}
