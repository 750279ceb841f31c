/*
 * Persists the remember flag, the account and the password in the SharedPreferences file
 * noc_account_cache. Each setter opens the file, writes one key and commits. Each getter reads one
 * key, returning false for the flag and null for the account and password when nothing has been
 * stored yet.
 */
package com.sytadex.noc.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountCache {

    private class Keys {
        private static final String PASSWORD = "password";
        private static final String ACCOUNT = "account";
        private static final String IS_REMEMBER = "is_remember";
    }

    private static final String FILE_NAME = "noc_account_cache";

    /**
     * commit writes synchronously, so a getter called right afterwards sees the new value.
     */
    public static void setIsRemember(Context context, boolean isRemember) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean(Keys.IS_REMEMBER, isRemember);
        ed.commit();
    }

    public static boolean getIsRemember(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        return sp.getBoolean(Keys.IS_REMEMBER, false);
    }

    public static void setAccount(Context context, String account) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(Keys.ACCOUNT, account);
        ed.commit();
    }

    public static String getAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        return sp.getString(Keys.ACCOUNT, null);
    }

    public static void setPassword(Context context, String password) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(Keys.PASSWORD, password);
        ed.commit();
    }

    public static String getPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        return sp.getString(Keys.PASSWORD, null);
    }

}
