/*
 * Reads the screen size from the context's display metrics and classifies the active network
 * connection.
 */
package com.ralnoza.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @describe 设备信息
 */
public class LPAppUtil {

    /**
     * 屏幕宽度(px)
     */
    public static int getDeviceWidth(Context poContext) {
        return poContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getDeviceHeight(Context poContext) {
        return poContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 网络状态
     *
     * @return 0 无网络, 1 wifi, 2 其他网络
     */
    public static int getNetWorkStatus(Context poContext) {
        ConnectivityManager loManager = (ConnectivityManager) poContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no active network.
        NetworkInfo loInfo = loManager == null ? null : loManager.getActiveNetworkInfo();
        if (loInfo == null || !loInfo.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi, such as mobile data or ethernet, reports 2.
        return loInfo.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
