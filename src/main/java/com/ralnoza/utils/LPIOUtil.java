/*
 * Reads a whole asset file into memory and decodes it as UTF-8. When opening or reading fails, it
 * logs through LPLogger.e and returns an empty string, so callers see an empty file and a failure
 * alike.
 */
package com.ralnoza.utils;

import android.content.Context;

import com.ralnoza.log.LPLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * @describe 文件读取
 */
public class LPIOUtil {

    public static final String TAG = LPIOUtil.class.getSimpleName();

    /**
     * 读取assets下的文本文件(UTF-8)
     *
     * @return 文件内容, 读取失败返回""
     */
    public static String readFileFromAssets(Context poContext, String psFileName) {
        try (InputStream loInput = poContext.getAssets().open(psFileName)) {
            ByteArrayOutputStream loOutput = new ByteArrayOutputStream();
            byte[] lbBuffer = new byte[4096];
            int liLen;
            while ((liLen = loInput.read(lbBuffer)) != -1) {
                loOutput.write(lbBuffer, 0, liLen);
            }
            // Decoding once, after all chunks are collected, keeps multi-byte characters that
            // straddle a 4096-byte boundary intact.
            return new String(loOutput.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LPLogger.e(TAG, e);
            return "";
        }
    }
}
