/*
 * Static helpers with no state kept between calls. They read app and version names from the
 * package manager, format bytes as hex, and load images with Glide from either a resource id or a
 * URL. Others check running services, validate phone numbers and emails with regexes, test a JSON
 * object's date window, pick an app name by device type, and do small string conversions.
 */
package com.veltebex.topkeeper.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltebex.topkeeper.R;
import com.veltebex.topkeeper.activity.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppUtils {
    /**
     * Reads the label through the application context, so no caller context is needed.
     */
    public static String getAppName() {
        String applicationName = "";
        PackageManager pm = null;
        ApplicationInfo applicationInfo = null;
        try {
            pm = BaseApplication.getAppContext().getPackageManager();
            applicationInfo = pm.getApplicationInfo(BaseApplication.getAppContext().getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        applicationName = (String) pm.getApplicationLabel(applicationInfo);
        return applicationName;
    }

    /**
     * 获取当前应用的版本名称
     *
     * @param context   上下文
     * @return 版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = context.getString(R.string.Can_not_find_version_name);
        }
        return versionName;
    }

    /**
     * Masks each byte to 0..255, pads it to two lowercase hex digits and prefixes a space, so
     * {0x0A, (byte) 0xFF} gives " 0a ff"; an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] buffer) {
        String result = "";
        for (int j = 0; j < buffer.length; j++) {
            String hex = Integer.toHexString(buffer[j] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += " " + hex;
        }
        return result;
    }

    /**
     * A string that parses as an int is loaded as a resource id; otherwise the
     * NumberFormatException sends it to the URL path with disk caching and fallbackId as
     * placeholder. A null imgUrl shows fallbackId, but only when context is not null.
     */
    public static void loadImageWithFallback(Context context, String imgUrl, int fallbackId, ImageView imageView) {
        if (imgUrl != null) {
            try {
                int imgResourceId = Integer.parseInt(imgUrl);
                Glide.with(context).load(imgResourceId).into(imageView);
            } catch (Exception e) {
                Glide.with(context).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(fallbackId).into(imageView);
            }
        } else if (context != null) {
            Glide.with(context).load(fallbackId).into(imageView);
        }
    }

    /**
     * Same rule as loadImageWithFallback, with banner2 as the URL placeholder and banner1 when
     * imgUrl is null.
     */
    public static void loadBannerImage(Context context, String imgUrl, ImageView imageView) {
        if (imgUrl != null) {
            try {
                int imgResourceId = Integer.parseInt(imgUrl);
                Glide.with(context).load(imgResourceId).into(imageView);
            } catch (Exception e) {
                Glide.with(context).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.banner2).into(imageView);
            }
        } else if (context != null) {
            Glide.with(context).load(R.drawable.banner1).into(imageView);
        }
    }

    /**
     * Only the first 30 services the system reports are compared, by exact class name, so a match
     * beyond those gives false.
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(30);
        if (servicesList.size() > 0) {
            for (int i = 0; i < servicesList.size(); i++) {
                if (servicesList.get(i).service.getClassName().equals(className) == true) {
                    isRunning = true;
                    break;
                }
            }
        }

        return isRunning;
    }

    /**
     * 判断手机号是否合法
     * @param str 手机号
     * @return 是否合法
     */
    public static boolean isPhoneNumber(String str) {
        // Accepts 11 digits starting with 13x, 15x other than 154, 17x, 18x or 147; 13800000000
        // passes, 15400000000 fails.
        String phonePattern = "^((13[0-9])|(15[0-35-9])|(18[0-9])|(17[0-9])|(147))\\d{8}$";
        Pattern pattern = Pattern.compile(phonePattern);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();

    }

    /**
     * 判断当前时间是否在对象的 start_date 与 end_date 之间
     * @param object 含有效时间的对象
     * @return 是否在有效时间内
     */
    public static boolean isWithinDateRange(JSONObject object) {
        // Now and both bounds become 14-digit yyyyMMddHHmmss numbers, so a larger number is a
        // later time. The comparison is strict, so a time equal to start_date or end_date is
        // outside. A missing or non-numeric date throws NumberFormatException.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");    //设置日期格式
        long currentTimeLong = Long.valueOf(df.format(new Date()));
        long startTime = Long.valueOf(object.optString("start_date"));
        long endTime = Long.valueOf(object.optString("end_date"));
        boolean result = false;
        if (currentTimeLong > startTime) {
            if (currentTimeLong < endTime) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 获取当前app类型对应的app_name
     * @return 返回app的名字
     */
    public static String getFlavorAppName() {
        // Types 0 and 1 share a name; any type not listed returns null.
        Resources resources = BaseApplication.getAppContext().getResources();
        String appName = null;
        switch (DeviceTypeUtil.getDeviceType()) {
            case 0:
                appName = resources.getString(R.string.app_name_topkeeper);
                break;
            case 1:
                appName = resources.getString(R.string.app_name_topkeeper);
                break;
            case 9:
                appName = resources.getString(R.string.app_name_iotsmart);
                break;
            case 6:
                appName = resources.getString(R.string.app_name_zy);
                break;
            case 10:
                appName = resources.getString(R.string.app_name_pioneersecurity);
                break;
            case 3:
                appName = resources.getString(R.string.app_name_shannon);
                break;
            case 12:
                appName = resources.getString(R.string.app_name_smartcenter);
                break;
            case 13:
                appName = resources.getString(R.string.app_name_smartcloud);
                break;
            case 14:
                appName = resources.getString(R.string.app_name_zkcommunity);
                break;
            case 15:
                appName = resources.getString(R.string.app_name_duo_ao);
                break;
            case 16:
                appName = resources.getString(R.string.app_name_shikongda);
                break;
            case 17:
                appName = resources.getString(R.string.app_name_wqh);
            default:
                break;
        }
        return appName;
    }

    public static boolean isEmailValid(String email) {
        // Any exception, such as one from a null email, leaves the result false.
        boolean isValid = false;
        try {
            // Each repeat takes exactly one letter or digit, so a failed match backtracks in linear time.
            String expression = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            CharSequence inputStr = email;
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
        } catch (Exception e) {
        }
        return isValid;
    }

    /**
     * True on API level 23 and above.
     */
    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Swaps upper and lower case and keeps other characters, so "aB-1" becomes "Ab-1"; null gives
     * an empty string.
     */
    public static String invertCase(String string) {
        StringBuffer buf = new StringBuffer();
        if (string != null) {
            int i = 0;
            while (i < string.length()) {
                char ch = string.charAt(i);
                if (Character.isUpperCase(ch)) {
                    buf.append(Character.toLowerCase(ch));
                } else if (Character.isLowerCase(ch)) {
                    buf.append(Character.toUpperCase(ch));
                } else {
                    buf.append(ch);
                }
                i++;
            }
        }
        return buf.toString();
    }

    /**
     * Removes every hyphen; a null input throws NullPointerException.
     */
    public static String removeDashes(String emailCardId) {
        return emailCardId.replace("-", "");
    }

    /**
     * Strips every hyphen before parsing, so "12-34" gives 1234; anything left that is not an int,
     * including an out-of-range number, throws NumberFormatException.
     */
    public static int parseDashlessInt(String dashlessString) {
        return Integer.valueOf(removeDashes(dashlessString));
    }
}
