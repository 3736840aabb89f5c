/*
 * Static wrapper over one private preferences file, reached through the application's global
 * context. put and get choose the typed accessor from the runtime type of the value or default.
 * The target helpers build on them, keeping the names as one comma-joined string and each video
 * under a key prefixed with its name.
 */
package cn.ar365.mmlighthour.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.ar365.mmlighthour.base.MmlightHourApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's SharedPreferences, also holding the AR targets: the list of target names and each
 * target's video by its name.
 */
public class SPUtils {

    private static final String FILE_NAME = "mmlighthour_sp";
    private static final String TARGET_NAME_LIST = "TARGET_NAME_LIST";
    private static final String VIDEO_URL = "VIDEO_URL_";

    /**
     * Looked up on every call; no preferences object is cached here.
     */
    private static SharedPreferences getSp() {
        return MmlightHourApplication.getGlobalContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Integer, Boolean, Float and Long keep their type; anything else, such as a Double or a
     * String, is stored as its String.valueOf text.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory map at once and writes the file in the background, so a get
        // right after sees the new value.
        editor.apply();
    }

    /**
     * The default's type picks the reader, so it must match how the key was put: get("USER_NAME",
     * "") reads a String.
     */
    public static Object get(String key, Object defValue) {
        SharedPreferences sp = getSp();
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        return sp.getString(key, (String) defValue);
    }

    /**
     * Adds only names not yet listed, so duplicates are ignored and order is first-added. A name
     * must not contain a comma, since the list is split on commas when read.
     */
    public static void setTargetNameList(String name) {
        List<String> names = getTargetNameList();
        if (!names.contains(name)) {
            names.add(name);
            put(TARGET_NAME_LIST, TextUtils.join(",", names));
        }
    }

    public static List<String> getTargetNameList() {
        String names = (String) get(TARGET_NAME_LIST, "");
        if (TextUtils.isEmpty(names)) {
            return new ArrayList<>();
        }
        // Copied into an ArrayList because Arrays.asList is fixed-size and setTargetNameList adds
        // to the result; "a,b" gives [a, b].
        return new ArrayList<>(Arrays.asList(names.split(",")));
    }

    /**
     * Example: name "cup" is stored under key VIDEO_URL_cup.
     */
    public static void setVideoUrl(String name, String url) {
        put(VIDEO_URL + name, url);
    }

    public static String getVideoUrl(String name) {
        // An unknown name gives the empty default.
        return (String) get(VIDEO_URL + name, "");
    }
}
