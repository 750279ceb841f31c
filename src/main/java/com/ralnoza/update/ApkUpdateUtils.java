/*
 * Queues an APK download with the system DownloadManager, which runs it outside the app and shows
 * a notification that stays after completion. The file is saved in the app's external-files
 * Downloads folder as the title plus .apk, so the title must be usable as a file name.
 */
package com.ralnoza.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * @describe 通过系统下载管理器下载APK
 */
public class ApkUpdateUtils {

    /**
     * @param poContext 上下文
     * @param psUrl     APK地址
     * @param psTitle   通知标题, 也作文件名(title.apk)
     */
    public static void download(Context poContext, String psUrl, String psTitle) {
        DownloadManager.Request loRequest = new DownloadManager.Request(Uri.parse(psUrl));
        loRequest.setTitle(psTitle);
        // The package MIME type lets the finished download be opened as an installable APK.
        loRequest.setMimeType("application/vnd.android.package-archive");
        loRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        loRequest.setDestinationInExternalFilesDir(poContext, Environment.DIRECTORY_DOWNLOADS, psTitle + ".apk");
        DownloadManager loManager = (DownloadManager) poContext.getSystemService(Context.DOWNLOAD_SERVICE);
        loManager.enqueue(loRequest);
    }
}
