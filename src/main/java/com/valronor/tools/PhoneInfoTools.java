/*
 * Gathers everything through static calls on the Context given, and keeps no state. Lookup
 * failures return null rather than throwing. The exceptions are getNetWorkType, which returns null
 * only when there is no connected network, and the Build readers.
 */
package com.valronor.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * The phone's identity and state, and the settings the host app gives in its manifest meta-data:
 * com.valronor.SPID (channel), com.valronor.APPID and com.valronor.URL (the flow-package server's
 * base URL, ending in "/").
 */
public class PhoneInfoTools {

    /**
     * Any exception, such as the one thrown when the phone-state permission is missing, gives
     * null.
     */
    public static String getIMEI(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIMSI(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives null when the app has no meta-data bundle, when the key is absent, or when the package
     * is not found. Non-string values go through toString, so an integer SPID of 123 comes back as
     * "123".
     */
    private static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getSPID(Context context) {
        return getMetaData(context, "com.valronor.SPID");
    }

    public static String getAPPID(Context context) {
        return getMetaData(context, "com.valronor.APPID");
    }

    public static String getUrl(Context context) {
        return getMetaData(context, "com.valronor.URL");
    }

    /**
     * Gives the digest as 32 lower-case hex digits. The & 0xff makes each byte positive first, so
     * byte -1 becomes 255 and prints as "ff". A null text throws inside the try and gives null.
     */
    public static String Md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** "WIFI", "2G/3G/4G" on a mobile network, another network's type name, or null with no network. */
    public static String getNetWorkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A network that exists but is not connected is treated the same as no network.
        if (info == null || !info.isConnected()) {
            return null;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "2G/3G/4G";
            default:
                return info.getTypeName();
        }
    }

    public static String getCpuType() {
        // The first ABI in the list is the device's most preferred one.
        return Build.SUPPORTED_ABIS[0];
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
