package com.valronor.openvpn.tool;

import android.content.Context;

import java.io.File;

public class SDUtil {

    /** The named folder under the app's cache folder, made where missing. */
    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
