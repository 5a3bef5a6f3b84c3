/*
 * Writes debug, info and error messages to android.util.Log, all under the fixed tag RecordTrack.
 */
package com.valronor.openvpn.tool;

import android.util.Log;

/** The VPN's own trace, under one tag. */
public class RecordTrack {
    private static final String TAG = "RecordTrack";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
