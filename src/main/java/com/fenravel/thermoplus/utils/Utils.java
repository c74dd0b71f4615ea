/*
 * Static helpers shared across the app, in three groups. The first decodes BLE advertisement
 * bytes: little- and big-endian integers, a MAC address, and the position of the 0xff AD
 * structure. The second turns times, durations and temperature or humidity readings into display
 * strings. The third covers small jobs: dp/sp conversion, bitmap decoding and saving, and thinning
 * history lists for charts. Temperatures come in as Celsius, and the showTemp*, getIntegerPart and
 * getDecimalPart formatters read MyApplication's isUnitCelsius on each call, so a unit change
 * applies from the next call. The byte parsers read at offsets the caller supplies and do no
 * bounds checks.
 */
package com.fenravel.thermoplus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;

import com.fenravel.thermoplus.MyApplication;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.history.HistoryActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {

    private static final String TAG = "Utils";

    // 小端模式
    public static int littleEndianDataParse(byte[] data, int start, int length) {
        // Length 2 is unsigned: bytes 0x34, 0x12 give 0x1234 = 4660, and 0xFF, 0xFF give 65535.
        // Length 4 fills all 32 bits, so a top byte of 0x80 or more gives a negative result, and
        // four 0xFF bytes also give -1, the same value as the unsupported-length return.
        switch (length) {
            case 2:
                // Shifting promotes the byte to a sign-extended int. The 0xff00 mask drops the
                // extended bits, so a negative high byte cannot turn the result negative.
                return data[start + 1] << 8 & 0xff00
                        | data[start] & 0xff;
            case 4:
                return data[start + 3] << 24 & 0xff000000
                        | data[start + 2] << 16 & 0xff0000
                        | data[start + 1] << 8 & 0xff00
                        | data[start] & 0xff;
            default:
                return -1;
        }
    }

    // 大端模式
    public static int bigEndianDataParse(byte[] data, int start, int length) throws Exception {
        switch (length) {
            case 2:
                // The high byte is left unmasked and the short cast keeps 16 bits, so the result
                // is signed: 0xFF, 0xFE gives 0xFFFFFFFE, which is -2.
                return (short) (data[start] << 8 | data[start + 1] & 0xff);
            case 4:
                // Shifting the first byte by 24 pushes its sign extension out of the int, so it
                // needs no mask. The other bytes are masked so their extension cannot overwrite
                // higher bytes. For example, 00 00 01 00 gives 256.
                return ((data[start] << 24 | (data[start + 1] & 0xff) << 16) | (data[start + 2] & 0xff) << 8) | data[start + 3] & 0xff;
            default:
                throw new Exception("length value can only be 2 or 4");
        }

    }

    // 小端模式且带符号
    public static int littleEndianDataParseHaveSign(byte[] data, int start, int length) {
        // Uses the same byte order as littleEndianDataParse but is signed. For example, 0x9C, 0xFF
        // gives 0xFF9C = -100 here, where the unsigned parser returns 65436.
        switch (length) {
            case 2:
                return (short) (data[start + 1] << 8 | data[start] & 0xff);
            case 4:
                return data[start + 3] << 24 | (data[start + 2] & 0xff) << 16 | (data[start + 1] & 0xff) << 8 | data[start] & 0xff;
            default:
                return -1;
        }
    }

    // 解析设备mac
    public static String deviceMacAddressParse(byte[] scanData, int start) {
        // Reads bytes start+6 to start+11 in ascending order, each as lowercase hex with no zero
        // padding. Byte 0x0A becomes "a", so the text can be shorter than 17 characters and only
        // matches strings built the same way.
        return Integer.toHexString(scanData[start + 6] & 0xff) + ":" +
                Integer.toHexString(scanData[start + 7] & 0xff) + ":" +
                Integer.toHexString(scanData[start + 8] & 0xff) + ":" +
                Integer.toHexString(scanData[start + 9] & 0xff) + ":" +
                Integer.toHexString(scanData[start + 10] & 0xff) + ":" +
                Integer.toHexString(scanData[start + 11] & 0xff);
    }

    public static boolean isConfirmPkg(byte[] scanData, int start) {
        byte[] confirmHead = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x80};
        boolean result = true;
        // Only the last entry of confirmHead is compared. The result is true exactly when
        // scanData[start + 5] is (byte) 0x80.
        if (scanData[start + 5] != confirmHead[4]) {
            result = false;
        }
        return result;
    }

    // Returns the start of the AD structure of type 0xff, or -1 if there is none
    public static int getCustomDataStartIndex(byte[] scanData) {
        int index = 0;
        // Each AD structure is a length byte followed by that many bytes, the first of which is
        // the type. The loop stops one byte short of the end so that index + 1 stays in range.
        while (index < scanData.length - 1) {
            if (scanData[index + 1] == (byte) 0xff) {
                return index;
            }
            // Skips the length byte plus the structure. Masking keeps the length in 0-255. For 02
            // 01 06 05 ff ..., index goes 0 → 3, where type 0xff matches and 3 is returned. A zero
            // length advances by one byte.
            index += (scanData[index] & 0xff) + 1;
        }
        return -1;
    }

    public static String dateFormat(long time) {

        Date date = new Date(time);

        // "dd" yields a zero-padded string such as "05", which is parsed to 5 so the single-digit
        // cases match. Days 11, 12 and 13 fall to the default and get "th", so 12 March gives
        // "12th.Mar" when MMM is formatted in an English locale.
        int day = Integer.valueOf((String) DateFormat.format("dd", date));
        String dayStr = "";
        switch (day) {
            case 1:
            case 21:
            case 31:
                dayStr = day + "st";
                break;
            case 2:
            case 22:
                dayStr = day + "nd";
                break;
            case 3:
            case 23:
                dayStr = day + "rd";
                break;
            default:
                dayStr = day + "th";
                break;
        }

        return dayStr + "." + DateFormat.format("MMM", date);

    }

    public static String time2PeriodDHM(long milliseconds) {
        // The day length 86400000 fits in an int. Seconds are dropped, not rounded. For example,
        // 90061000 ms splits into 1 day, then 3661000 / 3600000 = 1 hour, then 61000 / 60000 = 1
        // minute, giving "1D1H1M".
        int day = (int)(milliseconds / (24 * 60 * 60 * 1000));
        int hour = (int)((milliseconds % (24 * 60 * 60 * 1000))/(60*60*1000));
        int minute = (int)((milliseconds % (24 * 60 * 60 * 1000)%(60*60*1000))/(60*1000));
        return day + "D" + hour + "H" + minute + "M";
    }

    public static String time2PeriodDH(long milliseconds) {
        // Truncates like time2PeriodDHM, so 1 day 23 h 59 min gives "1D23H".
        int day = (int)(milliseconds / (24 * 60 * 60 * 1000));
        int hour = (int)((milliseconds % (24 * 60 * 60 * 1000))/(60*60*1000));
        return day + "D" + hour + "H";
    }

    // Today's records show only the time, older ones the date
    public static CharSequence time2HistoryTime(long time) {
        // Compares calendar-day strings in the device's time zone. A reading from 23:59 yesterday
        // therefore shows as a date even one minute later.
        if (DateFormat.format("yyyy-MM-dd", new Date()).equals(DateFormat.format("yyyy-MM-dd", new Date(time)))) {
            return DateFormat.format("HH:mm", new Date(time));
        }
        return time2TimePointStr(time);
    }

    public static CharSequence time2TimePointStr(long time) {
        // Month names come from getMonth and do not follow the locale, and the day is zero-padded:
        // 5 March gives "Mar.05".
        return getMonth(time).toString() + DateFormat.format(".dd", new Date(time)).toString();
    }

    public static CharSequence getMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.MONTH counts from 0. The default branch maps any value outside 0-11 to "Jan".
        switch (calendar.get(Calendar.MONTH)) {
            case 0:
                return "Jan";
            case 1:
                return "Feb";
            case 2:
                return "Mar";
            case 3:
                return "Apr";
            case 4:
                return "May";
            case 5:
                return "Jun";
            case 6:
                return "Jul";
            case 7:
                return "Aug";
            case 8:
                return "Sep";
            case 9:
                return "Oct";
            case 10:
                return "Nov";
            case 11:
                return "Dec";
            default:
                return "Jan";
        }
    }

    public static float c2f(float celsius) {
        // For example, 25 °C gives 77 °F. f2c inverts this, though float rounding can leave tiny
        // differences.
        return celsius * 1.8f + 32;
    }

    public static float f2c(float fahrenheit) {
        return (fahrenheit - 32) / 1.8f;
    }

    public static int c2fInterger(float celsius) {
        // Math.round rounds to nearest, with ties going up: 21 °C gives 69.8, which rounds to 70.
        return Math.round(c2f(celsius));
    }

    public static String time2Interval(long milliseconds) {
        int day = (int)(milliseconds / (24 * 60 * 60 * 1000));
        int hour = (int)((milliseconds % (24 * 60 * 60 * 1000))/(60*60*1000));
        int minute = (int)((milliseconds % (24 * 60 * 60 * 1000)%(60*60*1000))/(60*1000));
        // Days take priority, then hours. Minutes are used only when the age is under an hour.
        if (day != 0) {
            if (day == 1) {
                return day + " day ago";
            }
            return day + " days ago";
        }
        if (hour != 0) {
            if (hour == 1) {
                return hour + " hour ago";
            }
            return hour + " hours ago";
        }
        // Each bucket is labelled with the threshold it exceeds: 45 min gives "30 minutes ago",
        // exactly 10 min gives "5 minutes ago", and 5 min or less gives the "now" string.
        if(minute > 30) {
            return 30 + " minutes ago";
        }
        if (minute > 20) {
            return 20 + " minutes ago";
        }
        if (minute > 10) {
            return 10 + " minutes ago";
        }
        if (minute > 5) {
            return 5 + " minutes ago";
        }
        return MyApplication.getInstance().getString(R.string.now);
    }

    public static float dp2px(float dp) {
        // Needs no Context because it scales by the system Resources' display metrics: 16 dp at
        // density 2.0 gives 32 px. sp2px also applies the font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static float sp2px(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    public static String getIntegerPart(float temp) {
        // The input is Celsius and is converted here on each call when the app is set to
        // Fahrenheit.
        if (!MyApplication.getInstance().isUnitCelsius()) {
            temp = c2f(temp);
        }
        // Rounded to the two decimals shown first, so 23.997 gives "24". The cast truncates toward
        // zero, so -3.7 gives "-3"; between -1 and 0 it gives 0, so the minus sign is added back
        // there ("-0").
        temp = Math.round(temp * 100) / 100f;
        int intergerPart = (int) temp;
        // Together with getDecimalPart, -0.4 is shown as "-0" + ".40".
        return (temp < 0 && intergerPart == 0 ? "-" : "") + intergerPart;
    }

    public static String getHumidityIntegerPart(float humidity) {
        // The cast truncates without rounding, so 45.9 gives "45".
        return (int) humidity + "";
    }

    public static String getDecimalPart(float temp) {
        if (!MyApplication.getInstance().isUnitCelsius()) {
            temp = c2f(temp);
        }
        // Gives two digits of the fraction, without sign. For 23.456 the modulo gives 456,
        // dividing gives 45.6, and the result is ".46"; the sign is left to the integer part.
        // Rounded first as getIntegerPart does, so 23.997 gives ".00", not ".100".
        temp = Math.round(temp * 100) / 100f;
        int decimalPart = Math.abs(Math.round(temp * 1000 % 1000 / 10));
        // Pads single values. For 23.05, 23050 % 1000 = 50, then 50 / 10 = 5, giving ".05".
        if (decimalPart < 10) {
            return "." + "0" + decimalPart;
        } else {
            return "." + decimalPart;
        }
    }

    public static String getHumidityDecimalPart(float temp) {
        // Keeps a single digit: 45.37 gives 37, then 3.7, which rounds to ".4". The sign is
        // dropped by abs.
        int decimalPart = Math.abs(Math.round(temp * 100 % 100 / 10));
        return "." + decimalPart;
    }

    public static String showTemp(float temp) {
        // The pattern always prints two decimals and at least one integer digit (23.4 gives
        // "23.40"). DecimalFormat uses the default locale's decimal separator, while
        // getDecimalPart always writes '.'.
        DecimalFormat decimalFormat=new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        if (MyApplication.getInstance().isUnitCelsius()) {
            return decimalFormat.format(temp);
        } else {
            return decimalFormat.format(c2f(temp));
        }
    }

    public static String showHumidity(float humidity) {
        DecimalFormat decimalFormat=new DecimalFormat("0.0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(humidity);
    }

    public static String showTempWithUnit(float temp) {
        // The ° is a literal suffix in the pattern. With Fahrenheit set, 25 °C gives "77.00°".
        DecimalFormat decimalFormat=new DecimalFormat("0.00°");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        if (MyApplication.getInstance().isUnitCelsius()) {
            return decimalFormat.format(temp);
        } else {
            return decimalFormat.format(c2f(temp));
        }
    }
    public static String showHumidityWithUnit(float humidity) {
        DecimalFormat decimalFormat=new DecimalFormat("0.0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        // The % is appended after formatting because a % inside a DecimalFormat pattern would
        // multiply the value by 100.
        return decimalFormat.format(humidity) + "%";
    }

    public static String showTempIntegerStr(float temp) {
        if (MyApplication.getInstance().isUnitCelsius()) {
            // Ties round up, so 22.5 gives "23°" and -0.5 gives "0°".
            return Math.round(temp) + "°";
        } else {
            return Math.round(c2f(temp)) + "°";
        }
    }

    public static String showExpiredStr(int value) {

        // Zero gives an empty string. Every other value, negatives included, becomes "<n> days".
        if (value == 0) {
            return "";
        } else {
            return value + " days";
        }
    }

    public static String showHumidityIntegerStr(float humidity) {
        return Math.round(humidity) + "%";
    }

    public static int showTempInteger(float temp) {
        if (MyApplication.getInstance().isUnitCelsius()) {
            return Math.round(temp);
        } else {
            return Math.round(c2f(temp));
        }
    }

    // Flag bit 1: lowest value set, bit 2: highest value set
    public static String getDevicePresetValueStr(Context context, int tempSetFlag, float tempHighest, float tempLowest, int humiditySetFlag, float humidityHighest, float humidityLowest) {
        // When neither flag is set, returns before any resource lookup.
        if (tempSetFlag == 0 && humiditySetFlag == 0) {
            return "";
        }
        String value = context.getResources().getString(R.string.current_desired);
        // A missing bound is shown as an open end: low only gives "<low>~∞" and high only gives
        // "-∞~<high>". With both set to 20 and 27 °C in Celsius, the temperature part ends
        // "20°~27°".
        if ((tempSetFlag & Device.HAVE_LOWEST) == Device.HAVE_LOWEST) {
            if ((tempSetFlag & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) {
                value += context.getResources().getString(R.string.current_desired_temp) + showTempIntegerStr(tempLowest) + "~" + showTempIntegerStr(tempHighest);
            } else {
                value += context.getResources().getString(R.string.current_desired_temp) + showTempIntegerStr(tempLowest) + "~∞";
            }
        } else if ((tempSetFlag & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) {
            value += context.getResources().getString(R.string.current_desired_temp) + "-∞" + "~" + showTempIntegerStr(tempHighest);
        }

        if (tempSetFlag != 0 && humiditySetFlag != 0) {
            value += " · ";
        }

        // Humidity uses 0% and 100% as the open ends instead of infinity.
        if ((humiditySetFlag & Device.HAVE_LOWEST) == Device.HAVE_LOWEST) {
            if ((humiditySetFlag & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) {
                value += context.getResources().getString(R.string.current_desired_humidity) + showHumidityIntegerStr(humidityLowest) + "~" + showHumidityIntegerStr(humidityHighest);
            } else {
                value += context.getResources().getString(R.string.current_desired_humidity) + showHumidityIntegerStr(humidityLowest) + "~100%";
            }
        } else if ((humiditySetFlag & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) {
            value += context.getResources().getString(R.string.current_desired_humidity) + "0%" + "~" + showHumidityIntegerStr(humidityHighest);
        }

        return value;
    }

    public static boolean isNew(long newTime, long lastTime, long expired) {
        // The gap is taken in whole seconds, truncated, and abs makes argument order irrelevant.
        // The threshold is expired × 0.0004: expired = 600000 gives 240, so a 241 s gap is new and
        // a 240 s gap is not.
        long temp = Math.abs((newTime - lastTime) / 1000);
        if (temp > expired * 4 / 10000f) {
            return true;
        } else {
            return false;
        }
    }

    public static String byte2HexStr(byte[] data) {
        String s = "";
        // Each byte becomes two lowercase hex digits plus a space, including after the last byte:
        // {0x0A, 0xFF} gives "0a ff ". An empty array gives "".
        for (byte b : data) {
            String hexStr = Integer.toHexString(b & 0xff);
            if (hexStr.length() == 1) {
                hexStr = "0" + hexStr;
            }
            s += hexStr + " ";
        }
        return s;
    }

    public static String getVersion(Context context){
        // Any exception, such as a package-name lookup failure, yields the fallback text instead
        // of throwing.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "Can not find version name";
        }
    }

    public static Bitmap getMarkImg(Resources resources, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only measures the image. It returns null and fills outWidth.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(resources, R.drawable.ic_triangle, options);
        int picwidth = options.outWidth;
        options.inJustDecodeBounds = false;
        // Setting inDensity to the measured width and inTargetDensity to size makes BitmapFactory
        // scale by size / picwidth, so the triangle comes out about size pixels wide with
        // proportional height.
        options.inDensity = picwidth;
        options.inTargetDensity =  size;

        return BitmapFactory.decodeResource(resources, R.drawable.ic_triangle, options);

    }

    /**
     * Thins history for charting. For temperature it also places the lowest and highest
     * temperature between the two samples whose times bracket them.
     */
    public static List<History> getShowData(int dataType, List<History> historyList, long minTempTime, float minTemp, long maxTempTime, float maxTemp) {
        int count;
        History history;
        // Caps the output at 100 samples with stride k. For 250 entries k = 2.5, and i = 3 picks
        // round(7.5) = 8. Fewer than 100 entries keeps every entry. An empty list gives count 0
        // and k = NaN, the loop never runs, and an empty list is returned.
        if (historyList.size() < 100) {
            count = historyList.size();
        } else {
            count = 100;
        }
        // The two extra slots hold the lowest and highest points.
        List<History> showData = new ArrayList<>(count + 2);
        float k = historyList.size() / (float) count;
        for (int i = 0; i < count; i++) {
            int indexStart = Math.round(i * k) > historyList.size() - 1 ? historyList.size() - 1 : Math.round(i * k);
            showData.add(historyList.get(indexStart));
            // Only temperature gets the extreme points; other data types return the plain samples.
            if (dataType != HistoryActivity.DATA_TYPE_TEMPERATURE) {
                continue;
            }
            // indexEnd is the next bucket's start, clamped so that the last bucket reaches the
            // final entry: round(100 × 2.5) = 250 becomes 249.
            int indexEnd = Math.round((i + 1) * k) > historyList.size() - 1 ? historyList.size() - 1 : Math.round((i + 1) * k);
            // Checks which extreme is earlier and adds it first, so when both fall in one bucket,
            // time-ordered input stays time-ordered. Both checks are strict, so an extreme whose
            // time equals a sample's time is not added.
            if (minTempTime < maxTempTime) {
                if (historyList.get(indexStart).getTime() < minTempTime &&
                        historyList.get(indexEnd).getTime() > minTempTime) {
                    Log.d(TAG, "getShowData add lowest: " + DateFormat.format("HH:mm", minTempTime) + ", " + minTemp);
                    history = new History(historyList.get(i).getSessionID(), minTemp, minTempTime);
                    showData.add(history);
                    Log.d(TAG, "getShowData: add lowest position: " + (showData.size() - 1));
                }
                if (historyList.get(indexStart).getTime() < maxTempTime &&
                        historyList.get(indexEnd).getTime() > maxTempTime) {
                    Log.d(TAG, "getShowData add highest: " + DateFormat.format("HH:mm", maxTempTime) + ", " + maxTemp);
                    history = new History(historyList.get(i).getSessionID(), maxTemp, maxTempTime);
                    showData.add(history);
                    Log.d(TAG, "getShowData: add highest position: " + (showData.size() - 1));
                }
            } else {
                if (historyList.get(indexStart).getTime() < maxTempTime &&
                        historyList.get(indexEnd).getTime() > maxTempTime) {
                    Log.d(TAG, "getShowData add highest: " + DateFormat.format("HH:mm", maxTempTime) + ", " + maxTemp);
                    history = new History(historyList.get(i).getSessionID(), maxTemp, maxTempTime);
                    showData.add(history);
                    Log.d(TAG, "getShowData: add highest position: " + (showData.size() - 1));
                }
                if (historyList.get(indexStart).getTime() < minTempTime &&
                        historyList.get(indexEnd).getTime() > minTempTime) {
                    Log.d(TAG, "getShowData add lowest: " + DateFormat.format("HH:mm", minTempTime) + ", " + minTemp);
                    history = new History(historyList.get(i).getSessionID(), minTemp, minTempTime);
                    showData.add(history);
                    Log.d(TAG, "getShowData: add lowest position: " + (showData.size() - 1));
                }
            }
        }
        return showData;
    }

    private void scanDataParse(byte[] data) {
    }

    /**
     * Treats the URI's path as a filesystem path and writes the bitmap there as JPEG at quality
     * 100. Returns the same URI on success, or null when the bitmap is null or opening, flushing
     * or closing the file fails.
     */
    public static Uri saveBitmap(Bitmap bitmap, Uri pictureUri) {
        Log.i(TAG, "saveBitmap: " + pictureUri.getPath());

        if (bitmap != null) {
            File file = new File(pictureUri.getPath());
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return pictureUri;
        } else {
            return null;
        }
    }

    public static String getBatteryRemainTime(int time) {
        // Returns the number as a decimal string with no unit.
        return time + "";
    }
}
