package com.valronor.openvpn.core;

import android.net.VpnService;

/** The VPN service; the running instance is kept in mVpnService while it exists. */
public class OpenVPNService extends VpnService {
    public static OpenVPNService mVpnService;
    public OpenVPNManagement mManagement;

    @Override
    public void onCreate() {
        super.onCreate();
        mVpnService = this;
    }

    @Override
    public void onDestroy() {
        mVpnService = null;
        super.onDestroy();
    }
}
