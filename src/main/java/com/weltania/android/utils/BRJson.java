/*
 * Turns any object into a JSON string of its instance fields, read by reflection from its class up
 * through each superclass below Object.
 */
package com.weltania.android.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 对象转 JSON: 取对象(含父类)的全部非静态字段.
 */
public class BRJson {

    public static String toJson(Object obj) {
        if (obj == null) {
            return "null";
        }
        JSONObject json = new JSONObject();
        try {
            for (Class<?> c = obj.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        // A superclass field named like a subclass field overwrites it, because
                        // superclasses come later, and a null value leaves no key.
                        json.put(field.getName(), field.get(obj));
                    }
                }
            }
        } catch (Throwable e) {
            // On failure the fields put so far are still returned.
            BRLogger.w(e);
        }
        return json.toString();
    }
}
