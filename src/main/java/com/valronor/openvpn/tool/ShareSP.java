package com.valronor.openvpn.tool;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's settings, kept in SharedPreferences. */
public class ShareSP {
    private static final String NAME = "valronor_vpn";
    private static final String VPN_STATUS = "vpnStatus";
    private static final String WHITE_FLAG = "whiteFlag";
    private static final String RET_STRENGTH = "retStrength";
    private static final String PUSH_LOG_INFO_LIST = "pushLogInfoList";

    private final SharedPreferences sp;

    public ShareSP(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 2 while the VPN is connected, 0 by default. */
    public int getVpnStatus() {
        return sp.getInt(VPN_STATUS, 0);
    }

    public void setVpnStatus(int status) {
        sp.edit().putInt(VPN_STATUS, status).commit();
    }

    public void setWhiteFlag(String flag) {
        sp.edit().putString(WHITE_FLAG, flag).commit();
    }

    /** The phone's signal strength, "" while none was stored. */
    public String getRetStrength() {
        return sp.getString(RET_STRENGTH, "");
    }

    /** The log types to upload, separated by commas; "" while none were stored. */
    public String getPushLogInfoList() {
        return sp.getString(PUSH_LOG_INFO_LIST, "");
    }

    public void setPushLogInfoList(String list) {
        sp.edit().putString(PUSH_LOG_INFO_LIST, list).commit();
    }
}
