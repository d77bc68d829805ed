/*
 * Wraps one private SharedPreferences file, opened by its name. Booleans and strings are read with
 * a default from the caller and written through an editor.
 */
package com.pelsavio.directpass.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file.
 */
public class MyPref {
    private final SharedPreferences pref;

    public MyPref(Context context, String prefsName) {
        pref = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public boolean read(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public void write(String key, boolean value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after the write already sees the new value.
        pref.edit().putBoolean(key, value).apply();
    }

    public String read(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    public void write(String key, String value) {
        pref.edit().putString(key, value).apply();
    }
}
