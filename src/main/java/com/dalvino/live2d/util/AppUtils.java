/*
 * Static helpers tied to the running application: error logging that also reports to the analytics
 * agent, package version lookup, a string comparison against the application's key, toasts, and
 * small clock and formatting readers. Each method that reaches the application goes through
 * Live2DApplication.getInstance(), so each one depends on what that returns at call time.
 */
package com.dalvino.live2d.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.dalvino.live2d.pro.Live2DApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class AppUtils {

    /**
     * Writes to logcat at error level, then sends the same text to MobclickAgent.reportError with
     * the application context.
     */
    public static void logError(String message) {
    	Log.e("Live2D Error", message);
        com.umeng.analytics.MobclickAgent.reportError(Live2DApplication.getInstance().getApplicationContext(), message);
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.equals("");
    }

    /**
     * Reads versionCode for this package. If the lookup throws NameNotFoundException, the trace is
     * printed and 1 is returned instead.
     */
    public static int getVersionCode() {
        Live2DApplication app = Live2DApplication.getInstance();
        try {
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } 
        return 1;
    }

    /**
     * Same lookup as getVersionCode, with an empty string as the fallback.
     */
    public static String getVersionName() {
        Live2DApplication app = Live2DApplication.getInstance();
        try {
            PackageInfo packageInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } 
        return "";
    }
    
    private static String getDeviceId2(Context context) {
        // "phone" is the TELEPHONY_SERVICE name, and getDeviceId needs the READ_PHONE_STATE
        // permission.
        return ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
    }

    /**
     * Compares strings lexicographically, not numerically: with an app key of "1.10", the key
     * "1.2" gives false because '2' sorts after '1'. A null or empty key counts as not newer.
     */
    public static boolean isVersionNotNewer(String compareKey)
    {
        if (compareKey == null || compareKey.isEmpty()) {
            return true;
        } else {
            return compareKey.compareTo(Live2DApplication.getInstance().getAppKey()) <= 0;
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
    
    private static String getAppName() {
       return "Live2DViewerEX Pro";
    }

    private static int getMonth()
    {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives January as 1 and December as 12.
        return c.get(Calendar.MONTH) + 1;
    }

    private static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DATE);
    }

    private static boolean isHourBetween(int startHour, int endHour) {
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Both bounds are inclusive on the 24-hour clock, so isHourBetween(9, 17) is true from
        // 9:00 through 17:59.
        return currentHour >= startHour && currentHour <= endHour;
    }

    private static String formatTime(long time)
    {
        // Time fields use hyphens rather than colons, so 13:05:09 prints as 13-05-09. The default
        // locale and time zone apply.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        return fmt.format(new Date(time)).toString();
    }
}
