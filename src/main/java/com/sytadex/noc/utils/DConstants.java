/*
 * Holds app-wide constants: the screen status codes compared against the row "status" field,
 * paired Chinese and English tab labels, storage paths and paging sizes. The static block runs
 * once when the class loads. It always sets logPath to the external storage root, but it sets
 * downLoad and cache and creates their folders only when external storage is mounted; otherwise
 * both stay empty strings.
 */
package com.sytadex.noc.utils;

import android.os.Environment;

import java.io.File;

public class DConstants {

    /**
     * 屏幕状态
     */
    public static final int SCREEN_STATUS_NORMAL = 1;//正常
    public static final int SCREEN_STATUS_EXCEPTION = 2;//异常


    /**
     * 屏幕控制
     */
    public static final String SCREEN_TAB_LOG = "日志";
    /**
     * Each label has an _EN twin holding the English text; the PLC and DVI labels are the same in
     * both languages.
     */
    public static final String SCREEN_TAB_LOG_EN = "Log";
    public static final String SCREEN_TAB_CONTROL = "控制";
    public static final String SCREEN_TAB_CONTROL_EN = "Control";
    public static final String SCREEN_TAB_MONITOR = "监控";
    public static final String SCREEN_TAB_MONITOR_EN = "Monitor";
    public static final String SCREEN_TAB_BRIGHTNESS = "屏幕亮度";
    public static final String SCREEN_TAB_BRIGHTNESS_EN = "Screen Brightness";
    public static final String SCREEN_TAB_BRIGHTNESS_SENSOR = "亮度采集器";
    public static final String SCREEN_TAB_BRIGHTNESS_SENSOR_EN = "Brightness Sensor";
    public static final String SCREEN_TAB_PLC = "PLC";
    public static final String SCREEN_TAB_PLC_EN = "PLC";
    public static final String SCREEN_TAB_DVI = "DVI";
    public static final String SCREEN_TAB_DVI_EN = "DVI";
    public static final String SCREEN_TAB_MODEL = "模组";
    public static final String SCREEN_TAB_MODEL_EN = "Panel";
    public static final String SCREEN_TAB_REPORT_FORM = "报告形式";
    public static final String SCREEN_TAB_REPORT_FORM_EN = "Report Form";
    public static final String SCREEN_TAB_PLAYER_CAPTURE = "播放器捕获";
    public static final String SCREEN_TAB_PLAYER_CAPTURE_EN = "Player Capture";
    public static final String SCREEN_TAB_WARNING = "报警";
    public static final String SCREEN_TAB_WARNING_EN = "Warning";


    // 文件夹目录
    public static final String SD_CARD_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.sytadex.noc";
    // 图片缓存目录
    public static final String IMG_CACHE_PATH = SD_CARD_FOLDER_PATH + File.separator + "img_cache";
    // 图片缓存最大数量
    public static final int IMG_CACHE_LIMIT = 100;
    // page
    public static final int PAGESIZE = 10;
    // limit
    public static final int MAX_LIMIT_NUM = 10000;
    //全局 文件路径
    public static String logPath = "";
    public static String downLoad = "";
    public static String cache = "";


    static {
        logPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdDir = Environment.getExternalStorageDirectory().toString();
            downLoad = sdDir + "/noc/photo/";
            cache = sdDir + "/noc/cache/";
            try {
                File cache_path = new File(cache);
                File downloadFile = new File(downLoad);

                // Folders are created only if missing. Any exception is just logged, and the path
                // strings stay set either way.
                if (!cache_path.exists()) {
                    cache_path.mkdirs();
                }
                if (!downloadFile.exists()) {
                    downloadFile.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
