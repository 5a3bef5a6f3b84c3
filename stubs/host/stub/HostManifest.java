// Stand-in for the host app's manifest meta-data, the settings PhoneInfoTools reads: under
// Robolectric there is no manifest, so they are put into the installed package's info.
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

public class HostManifest {

    /** Gives the app its channel, app id and the flow-package server's base URL. */
    public static void metaData(Context context, String url) {
        Bundle metaData = new Bundle();
        metaData.putString("com.valronor.SPID", "demo-channel");
        metaData.putString("com.valronor.APPID", "demo-app");
        metaData.putString("com.valronor.URL", url);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
    }
}
