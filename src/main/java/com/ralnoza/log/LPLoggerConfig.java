/*
 * Plain holder of three logger switches that LPLogger reads on every call. A freshly built
 * instance has debug and file output off and no path, so only error logs reach logcat.
 */
package com.ralnoza.log;

/**
 * @describe 日志配置
 */
public class LPLoggerConfig {

    // 是否输出调试日志
    private boolean mbDebug;
    // 是否写入本地文件
    private boolean mbLogFile;
    // 日志文件目录
    private String msLogFilePath;

    public boolean isDebug() {
        return mbDebug;
    }

    public void setDebug(boolean pbDebug) {
        mbDebug = pbDebug;
    }

    public boolean isLogFile() {
        return mbLogFile;
    }

    public void setLogFile(boolean pbLogFile) {
        mbLogFile = pbLogFile;
    }

    public String getLogFilePath() {
        return msLogFilePath;
    }

    public void setLogFilePath(String psLogFilePath) {
        msLogFilePath = psLogFilePath;
    }
}
