// Stand-in for the shell app's mode helper: reads back the package names AppUtil saved.
package com.valronor.openvpnshell.bwlistdemo.mode;

import android.content.Context;

import com.valronor.openvpnshell.bwlistdemo.storage.AppStorage;
import com.valronor.openvpnshell.bwlistdemo.utils.AppUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModeHelper {
    private final Context mContext;

    private ModeHelper(Context context) {
        mContext = context;
    }

    public static ModeHelper getInstance(Context context) {
        return new ModeHelper(context);
    }

    public List<String> getPackageFromSavedAppInfoByAppInfo() throws IOException {
        String saved = AppStorage.getInstance(mContext).readStringFile(AppUtil.APP_INFOS);
        return saved == null ? new ArrayList<String>() : Arrays.asList(saved.split(","));
    }
}
