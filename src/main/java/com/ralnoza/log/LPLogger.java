/*
 * Static logger that writes to logcat and, when the config enables it, appends the same lines to a
 * per-day text file. e always emits the full stack trace, and i emits only in debug mode. Both
 * pass through writeFile, which reads the shared config.
 */
package com.ralnoza.log;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @describe 日志输出: e总是输出, i仅调试时输出; 开启logFile时追加到logFilePath下的文件
 */
@SuppressLint("SimpleDateFormat")
public class LPLogger {

    private static LPLoggerConfig moConfig = new LPLoggerConfig();

    public static void initLogger(LPLoggerConfig poConfig) {
        // Null resets to a default config with debug and file output off.
        moConfig = poConfig != null ? poConfig : new LPLoggerConfig();
    }

    public static void e(String psTag, Throwable poThrowable) {
        String lsMsg;
        if (poThrowable == null) {
            // A null throwable is logged as the text null instead of failing.
            lsMsg = "null";
        } else {
            // 不用Log.getStackTraceString: 它会吞掉UnknownHostException
            StringWriter loWriter = new StringWriter();
            poThrowable.printStackTrace(new PrintWriter(loWriter));
            lsMsg = loWriter.toString();
        }
        Log.e(psTag, lsMsg);
        writeFile("E", psTag, lsMsg);
    }

    public static void i(String psTag, String psMsg) {
        if (moConfig.isDebug()) {
            Log.i(psTag, String.valueOf(psMsg));
            writeFile("I", psTag, psMsg);
        }
    }

    /**
     * 追加到当天的日志文件
     */
    private static synchronized void writeFile(String psLevel, String psTag, String psMsg) {
        // Read once so that a concurrent initLogger cannot switch the config between the checks
        // and the write.
        LPLoggerConfig loConfig = moConfig;
        if (!loConfig.isLogFile() || TextUtils.isEmpty(loConfig.getLogFilePath())) {
            return;
        }
        // One timestamp feeds both the file name and the line prefix, so a line written around
        // midnight lands in the file of the day it is stamped with.
        Date loNow = new Date();
        File loDir = new File(loConfig.getLogFilePath());
        File loFile = new File(loDir, "log_" + new SimpleDateFormat("yyyyMMdd").format(loNow) + ".txt");
        if (!loDir.exists() && !loDir.mkdirs()) {
            return;
        }
        // Opens in append mode and closes after each line, writing timestamp, level/tag, colon and
        // message. The method's lock keeps lines from concurrent callers from interleaving.
        try (Writer loWriter = new OutputStreamWriter(new FileOutputStream(loFile, true), StandardCharsets.UTF_8)) {
            loWriter.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(loNow)
                    + " " + psLevel + "/" + psTag + ": " + psMsg + "\n");
        } catch (IOException e) {
            // Reports to logcat directly and not through e, which would call writeFile again.
            Log.e(LPLogger.class.getSimpleName(), "write log file failed: " + e);
        }
    }
}
