/*
 * Static helpers that gather device and app facts: a per-install user ID kept in preferences, the
 * ANDROID_ID setting, the wlan0 MAC, network state, boolean manifest flags and a dp-to-pixel
 * conversion. Each reads from Android services on demand and keeps no state, apart from the stored
 * user ID and the package-level advertisingId field. Lookups that can fail answer with a neutral
 * value, an empty string or false, instead of throwing.
 */
package com.calbetor.lib.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.util.UUID;

public class Tools {

    /**
     * 缓存的广告ID，由请求任务读写
     */
    static String advertisingId = null;

    private static final String PREFS_NAME = "calbetor_base";
    private static final String KEY_USER_ID = "uId";

    /**
     * 首次调用时生成随机UUID并保存，之后一直返回同一个
     */
    public static synchronized String getUserId(Context context) {
        // The class lock covers both the read and the store, so two threads calling for the first
        // time cannot save two different IDs. The put only takes effect through apply().
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(context, PREFS_NAME);
        String userId = prefs.get(KEY_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.put(KEY_USER_ID, userId).apply();
        }
        return userId;
    }

    public static String getDeviceId(Context context) {
        // Settings.Secure gives null when ANDROID_ID is unset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * wlan0 的硬件地址，小写十六进制以冒号连接；没有时返回空串
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Formatter prints a negative byte as unsigned, so -85 becomes ab and the bytes
                // {2, -85} give 02:ab.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 读取应用清单中的boolean类型meta-data，不存在时为false
     */
    public static boolean getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean(name, false);
        } catch (Exception e) {
            return false;
        }
    }

    public static int dp2px(Context context, float dp) {
        // At xhdpi density 2.0, 27 dp gives 54; 1.5 dp at density 1.5 gives 2.25, which rounds to
        // 2.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
