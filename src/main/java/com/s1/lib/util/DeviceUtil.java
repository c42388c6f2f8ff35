/*
 * Reads device and app facts from Android system services and turns missing or refused values into
 * fallback strings instead of nulls or exceptions. Only getNudid keeps state: it creates a random
 * id once and stores it in its own preferences file, and it is synchronized so two first callers
 * in the process cannot store different ids.
 */
package com.s1.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/** Device ids and facts; an id the device withholds is "". */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static String getUdid(Context context) {
        // The system may have no such id, hence the "" fallback.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** An id made once for this install and kept. */
    public static synchronized String getNudid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sdk_device", Context.MODE_PRIVATE);
        String nudid = prefs.getString("nudid", null);
        if (nudid == null) {
            // 32 hex digits: a random UUID without its dashes.
            nudid = UUID.randomUUID().toString().replace("-", "");
            // commit blocks until written, so the id is on disk before it is returned.
            prefs.edit().putString("nudid", nudid).commit();
        }
        return nudid;
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            // A refused permission throws SecurityException, which the catch turns into "".
            String imei = telephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            String imsi = telephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM's operator code (MCC+MNC), "" without a SIM. */
    public static String getSimType(Context context) {
        // getSimOperator needs no permission, so only a null result is handled.
        String operator = telephony(context).getSimOperator();
        return operator == null ? "" : operator;
    }

    public static String getAppVersion(Context context) {
        try {
            // The manifest's versionName; any lookup failure gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        // Example: an active Wi-Fi network gives "wifi", mobile data gives "mobile", and no
        // network gives "none".
        String name = info == null ? "none" : info.getTypeName();
        return name == null ? "unknown" : name.toLowerCase();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        // A network can be active yet not connected, so both are checked.
        return info != null && info.isConnected();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
