/*
 * Maps server rt_code values to display text. Only SYSTEM_ERROR_CODE has text registered, in both
 * "en" and "chs".
 */
package com.sytadex.noc.utils;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class DResultCodes {

    public final static int SUCCESS = 0;
    public final static int SYSTEM_ERROR_CODE = -2;//系统错误
    public static final int KICKED_OUT = 104;// 被踢下线

    private static final SparseArray<Map<String, String>> TEXTES = new SparseArray<Map<String, String>>();

    static {
        Map<String, String> lmText = new HashMap<String, String>();
        lmText.put("en", "system error,please try again later");
        lmText.put("chs", "系统异常, 请稍后再试!");
        TEXTES.put(SYSTEM_ERROR_CODE, lmText);
    }

    /**
     * Returns the "chs" text. For an unregistered code such as 104, it returns the system error
     * text followed by ":104".
     */
    public static String getText(int piRtCode) {
        Map<String, String> map = TEXTES.get(piRtCode);
        return (map != null) ? map.get("chs") : TEXTES.get(SYSTEM_ERROR_CODE).get("chs") + ":" + piRtCode;
    }

}
