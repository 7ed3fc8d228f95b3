/*
 * Builds a 16-character transaction serial number made of "A", the current month and day in base
 * 36 (2 characters), the time of day HHmmssSSS in base 36 padded to 6 characters, and a
 * 7-character terminal part. The terminal part comes from the last ten digits of the terminal id
 * stored through SaveDataHelp, converted to base 36. When that id is missing or shorter than ten
 * characters, "ZZZ" plus four random base-36 characters is used instead. The base conversions work
 * by recursion over the TABLE digit alphabet, and the zero-padding helper fixes the width of each
 * part.
 */
package com.dallanex.upay.util;

import android.content.Context;
import android.text.TextUtils;

import com.dallanex.upay.UmpAppliction;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 获取渠道方交易流水号-APPUMPRPID
 * 固定前缀 A + 月日(2位) + 时间毫秒值(6位) + 设备编号(7位)
 *
 */
public class RpidUtil {
    /**
     * Digit alphabet: a character's index is its digit value, so bases up to 36 are supported; it
     * is also the pool for the random terminal suffix.
     */
    private static final String TABLE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Shared static copy of the stored terminal id, overwritten by every getTer36String call.
     */
    private static String currentTerId;
    static {
        currentTerId = null;
    }

    /**
     * Left-pads with zeros to width, e.g. ("Y7", 4) gives "00Y7"; null gives width zeros, and a
     * string already at or over width is returned unchanged, never truncated.
     */
    private static String addZeroFrontOfString(String string, int width) {
        String result = "";
        if (string == null) {
            for (int i = 0; i < width; i++) {
                result = result + "0";
            }
        } else {
            if (string.length() < width) {
                int frontZeroCount = width - string.length();
                result = string;
                for (int i = 0; i < frontZeroCount; i++) {
                    result = "0" + result;
                }
            } else {
                result = string;
            }
        }
        return result;
    }

    /**
     * @param number 要转换的数
     * @param base   基数
     * @return 以base为基数的字符串
     * @description 将任意整型10进制数number转换为其他进制表示的字符串基数不能大于36<br>
     * 递归的调用
     */
    private static String baseString(int number, int base) {
        // Needed because baseDigits returns "" for zero, which would otherwise leave an empty
        // field.
        if (number == 0)
            return "0";
        return baseDigits(number, base);
    }

    private static String baseString(Long number, int base) {
        if (number.longValue() == 0)
            return "0";
        return baseDigits(number, base);
    }

    private static String baseString(BigInteger number, int base) {
        if (number.shortValue() == 0)
            return "0";
        return baseDigits(number, base);
    }

    /**
     * Recurses on the quotient first, so the most significant digit comes out first: 1231 in base
     * 36 is baseDigits(34) + TABLE[7] = "Y" + "7" = "Y7". Callers here pass only non-negative
     * values.
     */
    public static String baseDigits(int number, int base) {
        if (number == 0)
            return "";
        return baseDigits(number / base, base) + TABLE.charAt(number % base);
    }

    /**
     * Same recursion for Long; the remainder is below base, so the cast to int keeps its value.
     */
    private static String baseDigits(Long number, int base) {
        if (number.longValue() == 0L) return "";
        return baseDigits(Long.valueOf(number.longValue() / base), base) + TABLE.charAt((int) (number.longValue() % base));
    }

    public static String baseDigits(BigInteger number, int base) {
        String result = "";
        if (number.shortValue() != 0) {
            BigInteger bbase = BigInteger.valueOf(base);
            result = baseDigits(number.divide(bbase), base) + TABLE.charAt(number.mod(bbase).shortValue());
        }
        return result;
    }

    /**
     * Uses the device's default time zone; the result runs from "0101" to "1231".
     */
    public static String datetimeMd() {
        SimpleDateFormat format = new SimpleDateFormat("MMdd");
        return format.format(new Date());
    }

    /**
     * 获取36进制的时间毫秒值
     */
    public static String get36DatetimeMills() {
        // Returned unchanged if formatting or parsing throws.
        String nowString = "000000";
        try {
            // This pattern gives at most 235959999, which is below 36^6, so the base-36 form never
            // exceeds the 6 characters padded to below.
            SimpleDateFormat formatter = new SimpleDateFormat("HHmmssSSS");
            String timeStr = formatter.format(new Date());
            // Parsing drops a leading zero of the hour, e.g. "090503123" becomes 90503123, which
            // converts to "1HVSNN".
            Integer timenow = Integer.parseInt(timeStr);
            nowString = get36String(timenow, 36, 6);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return nowString;
    }

    public static String get36String(int number, int base, int minLen) {
        return addZeroFrontOfString(baseString(number, base), minLen);
    }

    private static String get36String(Long number, int base, int minLen) {
        return addZeroFrontOfString(baseString(number, base), minLen);
    }

    public static String getMonthAndDay() {
        // Fallback if the date cannot be parsed.
        String monthDay = "00";
        try {
            String datenow = datetimeMd();
            int monthDayNumber = Integer.parseInt(datenow);
            // Real dates give 101..1231, which always convert to two characters (101 is "2T", 1231
            // is "Y7"), so every serial number keeps this field at width 2.
            monthDay = baseString(monthDayNumber, 36);
            if (monthDay.length() < 2)
                monthDay = "0" + monthDay;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return monthDay;
    }

    /**
     * Uses the application singleton as the Context for reading preferences.
     */
    public static String getRpid() {
        return getRpid(UmpAppliction.getInstance());
    }

    /**
     * The order of the parts fixes each field's position: 1 + 2 + 6 + 7 = 16 characters.
     */
    private static String getRpid(Context context) {
        return new StringBuffer()
                .append("A")
                .append(getMonthAndDay())
                .append(get36DatetimeMills())
                .append(getTer36String(context))
                .toString();
    }

    /**
     * 获取设备系列号并转为36进制数，不够7位前面补0
     *
     * @param context
     * @return 36进制的设备号
     */
    public static String getTer36String(Context context) {
        String terminalStr = "";
        // readData returns "" rather than null when the key is absent, which the emptiness check
        // below handles.
        currentTerId = SaveDataHelp.readData(context,
                SaveDataHelp.KEY_TERMINALID);
        // A new Random is made on each call, so this fallback gives a different terminal part
        // every time and is not stable across calls.
        if (TextUtils.isEmpty(currentTerId) || currentTerId.length() < 10) {
            int t;
            Random rand = new Random();
            StringBuffer sb = new StringBuffer(4);
            int i = 0;
            while (i < 4) {
                t = rand.nextInt(36);
                sb.append(TABLE.charAt(t));
                i++;
            }
            terminalStr = "ZZZ" + sb.toString();
        } else {
            // Only the last ten characters are used, and they must be decimal digits or
            // Long.parseLong throws NumberFormatException to the caller; the largest value,
            // 9999999999, is below 36^7, so it never exceeds 7 characters.
            int terminalIdLength = currentTerId.length();
            terminalStr = get36String(Long.valueOf(Long.parseLong(currentTerId
                    .substring(terminalIdLength - 10, terminalIdLength))),
                    36, 7);
        }
        return terminalStr;
    }

    public static void main(String[] args) {

    }

}
