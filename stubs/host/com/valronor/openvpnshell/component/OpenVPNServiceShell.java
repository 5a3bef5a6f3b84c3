// Stand-in for the shell app's VPN service.
package com.valronor.openvpnshell.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenVPNServiceShell extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
