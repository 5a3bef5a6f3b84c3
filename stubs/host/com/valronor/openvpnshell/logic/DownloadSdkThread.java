// Stand-in for the shell app's SDK download: nothing can be fetched here, so it leaves the SDK
// archive as an empty file in the folder the native libraries load from.
package com.valronor.openvpnshell.logic;

import android.content.Context;

import com.valronor.openvpnshell.download.update.download.DownloadUtils;

import java.io.File;
import java.io.IOException;

public class DownloadSdkThread extends Thread {
    private final Context mContext;

    public DownloadSdkThread(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        File dir = new File(new DownloadUtils().getSOLoadPath(mContext));
        dir.mkdirs();
        try {
            new File(dir, "sdk.zip").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
