// Stand-in for the shell app's string storage: one file per prefix in the app's files folder.
package com.valronor.openvpnshell.bwlistdemo.storage;

import android.content.Context;

import com.example.wostorevpntest.MyOpenVPNApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AppStorage {
    private final Context mContext;

    private AppStorage(Context context) {
        mContext = context;
    }

    public static AppStorage getInstance(Context context) {
        return new AppStorage(context);
    }

    private File file(String prefix) {
        return new File(mContext.getFilesDir(), prefix + ".txt");
    }

    public void saveStringFile(String content, String prefix) throws IOException {
        Files.write(file(prefix).toPath(), content.getBytes("UTF-8"));
    }

    /** The content saved under prefix, or null where none was. */
    public String readStringFile(String prefix) throws IOException {
        File file = file(prefix);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
    }

    /** The content saved under the running app's serverAddress + ":" + serverPort. */
    public String readStringFileByIPPort() throws IOException {
        MyOpenVPNApplication app = (MyOpenVPNApplication) mContext.getApplicationContext();
        return readStringFile(app.serverAddress + ":" + app.serverPort);
    }
}
