/*
 * Starts activities with every map value put into the Intent as a string extra, so receivers read
 * the values with getStringExtra.
 */
package com.ralnoza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe 页面跳转, 参数以String放入Intent
 */
public class LPActivityUtil {

    public static void startActivity(Context poContext, Class<?> poClass, HashMap<String, Object> pmParams) {
        poContext.startActivity(buildIntent(poContext, poClass, pmParams));
    }

    public static void startActivityForResult(Activity poActivity, Class<?> poClass,
                                              HashMap<String, Object> pmParams, int piRequestCode) {
        poActivity.startActivityForResult(buildIntent(poActivity, poClass, pmParams), piRequestCode);
    }

    private static Intent buildIntent(Context poContext, Class<?> poClass, HashMap<String, Object> pmParams) {
        Intent loIntent = new Intent(poContext, poClass);
        if (!(poContext instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the Application, requires
            // the new-task flag.
            loIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (pmParams != null) {
            for (Map.Entry<String, Object> loEntry : pmParams.entrySet()) {
                // String.valueOf turns any value into text; for example, Integer 5 becomes 5 and a
                // null value becomes the text null.
                loIntent.putExtra(loEntry.getKey(), String.valueOf(loEntry.getValue()));
            }
        }
        return loIntent;
    }
}
