// Stand-in for the shell app's app-list helper: saves the installed apps' package names.
package com.valronor.openvpnshell.bwlistdemo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.valronor.openvpnshell.bwlistdemo.storage.AppStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {
    public static final String APP_INFOS = "appinfos";
    private static final AppUtil instance = new AppUtil();

    public static AppUtil getInstance() {
        return instance;
    }

    public void addAndSaveAppInfos(Context context) throws IOException {
        List<String> names = new ArrayList<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        AppStorage.getInstance(context).saveStringFile(TextUtils.join(",", names), APP_INFOS);
    }
}
