/*
 * Holds one SharedPreferences file behind a static instance created by init. getInstance throws
 * until init has run, and each later init replaces the instance with the named file.
 */
package com.ralnoza.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @describe 全局配置文件(SharedPreferences), 使用前先init
 */
public class LPPrefsUtil {

    private static LPPrefsUtil moInstance;

    private final SharedPreferences moPrefs;

    private LPPrefsUtil(SharedPreferences poPrefs) {
        moPrefs = poPrefs;
    }

    public static void init(Context poContext, String psName, int piMode) {
        moInstance = new LPPrefsUtil(poContext.getSharedPreferences(psName, piMode));
    }

    public static LPPrefsUtil getInstance() {
        if (moInstance == null) {
            throw new IllegalStateException("LPPrefsUtil.init() has not been called");
        }
        return moInstance;
    }

    public void putString(String psKey, String psValue) {
        // apply stores the value in memory at once and writes it to disk in the background.
        moPrefs.edit().putString(psKey, psValue).apply();
    }

    /**
     * @return 无此键时返回""
     */
    public String getString(String psKey) {
        return moPrefs.getString(psKey, "");
    }

    /**
     * 清空所有配置
     */
    public void removeAll() {
        // Removes every key of this preferences file, including keys written by other code that
        // uses the same file name.
        moPrefs.edit().clear().apply();
    }
}
