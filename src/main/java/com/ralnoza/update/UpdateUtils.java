/*
 * Starts an APK download through ApkUpdateUtils only when the system download provider is enabled.
 * Otherwise it shows a toast and opens that provider's app-details settings page, if any activity
 * can handle it. One instance is cached and rebuilt whenever a different Context is passed in.
 */
package com.ralnoza.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import com.ralnoza.utils.LPToastUtil;

import java.util.List;

/**
 * 更新的Utils
 */
public class UpdateUtils {
    /**
     * The shared instance is bound to the last Context passed to getInstance.
     */
    private static UpdateUtils updateUtils;

    private Context mContext;

    private UpdateUtils(Context mContext){
        this.mContext = mContext;
    }

    public static UpdateUtils getInstance(Context mContext){
        // Contexts are compared by reference, so calling with activity A, then B, then A again
        // builds three instances.
        if(updateUtils == null || updateUtils.mContext != mContext){
            updateUtils = new UpdateUtils(mContext);
        }
        return updateUtils;
    }

    //打开下载管理器的应用详情设置
    private void showDownloadSetting() {
        // Package name of the system download provider, which is also checked in canDownloadState.
        String packageName = "com.android.providers.downloads";
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        // The intent starts only if some activity resolves it, which avoids
        // ActivityNotFoundException on devices without that screen.
        if (intentAvailable(intent)) {
            mContext.startActivity(intent);
        }
    }

    private boolean intentAvailable(Intent intent) {
        PackageManager packageManager = mContext.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    //下载管理器的状态
    private boolean canDownloadState() {
        try {
            // PackageManager throws IllegalArgumentException if the package is not installed, and
            // the catch below treats that as "cannot download".
            int state = mContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // The default and enabled states pass, and any of these three disabled states blocks
            // the download.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any lookup failure counts as unavailable, so download sends the user to settings.
            return false;
        }
        return true;
    }

    //下载apk
    public void download(String url, String app_name) {
        if (!canDownloadState()) {
            LPToastUtil.show("下载服务不用,请您启用");
            // No download follows this branch; the caller must call download again after the user
            // enables the service.
            showDownloadSetting();
        } else {
            ApkUpdateUtils.download(mContext, url, app_name);
        }
    }
}
