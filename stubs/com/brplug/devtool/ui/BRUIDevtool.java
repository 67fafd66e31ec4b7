/*
 * Stand-in for the maker's devtool panel (not served by any registry): it keeps the entries it is
 * given, and show() opens a dialog on the activity that lists them in order.
 */
package com.brplug.devtool.ui;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BRUIDevtool {

    private final Activity activity;
    private final List<String> entries = new ArrayList<String>();

    public BRUIDevtool(Activity activity) {
        this.activity = activity;
    }

    public void onInvoke(String kind, String name, long time, Object... params) {
        invoke(true, kind, name, time, params);
    }

    /**
     * Keeps one entry: kind, name, time and values; live is false for an entry replayed later.
     */
    public void invoke(boolean live, String kind, String name, long time, Object... params) {
        entries.add(String.format("%s %s %d %s", kind, name, time, Arrays.deepToString(params)));
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Devtool")
                .setItems(entries.toArray(new String[0]), null)
                .show();
    }
}
