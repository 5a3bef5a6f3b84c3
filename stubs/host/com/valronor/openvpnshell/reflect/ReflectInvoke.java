// Stand-in for the shell app's entry point that starts the VPN for the SDK.
package com.valronor.openvpnshell.reflect;

import android.content.Context;

import com.valronor.openvpnshell.OpenVpnSys;

public class ReflectInvoke {
    private final Context mContext;

    public ReflectInvoke(Context context) {
        mContext = context;
    }

    public void startVPN(String phone) {
        new OpenVpnSys(mContext).startVPN(phone);
    }
}
