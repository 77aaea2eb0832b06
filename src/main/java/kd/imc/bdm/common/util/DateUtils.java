/*
 * Static date helpers that use the default time zone and locale: formatting, cutting a date back
 * to midnight, and shifting it by whole days.
 */
package kd.imc.bdm.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * 按格式输出日期，日期为空时返回空串
     */
    public static String format(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is made on each call because instances are not thread-safe; a
        // shared static one would need locking.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 按yyyy-MM-dd输出日期
     */
    public static String format(Date date) {
        return format(date, DATE_PATTERN);
    }

    /**
     * 截取到当天零点
     */
    public static Date trunc(Date date) {
        // Unlike format, this method does not handle a null date: Calendar.setTime throws on null.
        // addDay behaves the same way.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 增加天数（可为负数）
     */
    public static Date addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to DAY_OF_MONTH rolls over into the next month and year; for example, the last
        // day of a month plus 1 gives the first day of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
