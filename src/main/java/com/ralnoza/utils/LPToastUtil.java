/*
 * Shows one Toast at a time through the shared lpToast field, cancelling any earlier one first. It
 * uses the application context, and the duration depends on text length.
 */
package com.ralnoza.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.ralnoza.application.RalnozaApp;

public class LPToastUtil {

    public static Toast lpToast;

    /**
     * 显示Toast，单例，取消重复显示
     *
     * @param text 提示消息
     */
    public static void show(CharSequence text) {
        if (lpToast != null) {
            lpToast.cancel();
        }
        // A length of 9 gives LENGTH_SHORT; a length of 10 or more gives LENGTH_LONG.
        if (text.length() < 10) {
            lpToast = Toast.makeText(RalnozaApp.getInstance(), text, Toast.LENGTH_SHORT);
        } else {
            lpToast = Toast.makeText(RalnozaApp.getInstance(), text, Toast.LENGTH_LONG);
        }
        lpToast.show();
    }

    /**
     * 显示Toast，单例，取消重复显示
     *
     * @param resId 提示消息ID
     */
    public static void show(@StringRes int resId) {
        show(RalnozaApp.getInstance().getString(resId));
    }

}
