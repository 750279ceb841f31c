/*
 * Formats and parses date and time strings with SimpleDateFormat patterns, chosen by the caller or
 * taken from the constants here. Every method makes a new SimpleDateFormat on each call instead of
 * sharing one. Parse failures are logged through LPLogger and turned into 0. Bad millisecond
 * values are turned into an empty string.
 */
package com.ralnoza.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.ralnoza.log.LPLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class LPTimeUtil {

    public static final String TAG = LPTimeUtil.class.getSimpleName();
    // 年月日24时分格式
    public static final String DATE_FORMAT_YMDHM = "yyyy-MM-dd HH:mm";
    // 年月日格式
    public static final String DATE_FORMAT_YMD = "yyyy/MM/dd";
    // 时分24小时格式
    public static final String DATE_FORMAT_HM = "HH:mm";

    /**
     * 获取指定时间(当前)
     *
     * @param dateFromat
     * @return
     */
    public static String getDateByFormat(String dateFromat) {
        // Uses the device's default time zone and locale, because no others are set on the
        // formatter.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
        Date curDate = new Date();
        return sdf.format(curDate);
    }

    /**
     * 将指定时间转换成毫秒数（例如：6月8日 9：30转成毫秒数）
     *
     * @param date
     * @param dateFromat
     * @return
     */
    public static long parseTimeByFormat(String date, String dateFromat) {
        long ret = 0;
        // TextUtils.isEmpty is true for both null and "", so either input returns 0 without
        // parsing.
        if (!TextUtils.isEmpty(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
            try {
                Date d1 = sdf.parse(date);
                ret = d1.getTime();
            } catch (ParseException e) {
                // On a parse failure, ret stays 0, so callers cannot tell bad text from an empty
                // input.
                LPLogger.e(TAG, e);
            }
        }
        return ret;
    }

    /**
     * 根据毫秒数转成指定的格式
     *
     * @param pMillis
     * @param psDateFormat
     * @return
     */
    public static String millis2Calendar(long pMillis, String psDateFormat) {
        // Zero or negative millis return "" without formatting, so 0 from a failed
        // parseTimeByFormat becomes an empty string here.
        if (pMillis > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat(psDateFormat);

            Calendar moCalendar = Calendar.getInstance();
            moCalendar.setTimeInMillis(pMillis);

            try {
                return sdf.format(moCalendar.getTime());
            } catch (Exception e) {
                LPLogger.e(TAG, e);
            }
        }
        return "";
    }

    /**
     * 毫秒转换年月日时分秒的名字
     *
     * @param pMillis
     * @param psDateFormat
     * @return
     */
    public static String millisToStringFilename(long pMillis, String psDateFormat) {
        // Replaces each hyphen, space and colon with an underscore, so output shaped like
        // DATE_FORMAT_YMDHM becomes digit groups joined only by underscores; slashes from
        // DATE_FORMAT_YMD are left as they are.
        return millis2Calendar(pMillis, psDateFormat).replaceAll("[- :]", "_");
    }
}
