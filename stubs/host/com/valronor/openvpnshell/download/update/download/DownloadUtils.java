// Stand-in for the shell app's download helper: where the SDK's native libraries load from.
package com.valronor.openvpnshell.download.update.download;

import android.content.Context;

import java.io.File;

public class DownloadUtils {

    public String getSOLoadPath(Context context) {
        return new File(context.getFilesDir(), "so").getAbsolutePath();
    }
}
