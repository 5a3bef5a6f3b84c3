// Stand-in for the shell app's VPN control. The openvpn process can't run here: while the SDK's
// OpenVPNService exists, startVPN hands it a management link that reports the VPN up, and sets the
// status ShareSP keeps to 2; closeVPN sets it back to 0.
package com.valronor.openvpnshell;

import android.content.Context;

import com.valronor.openvpn.core.OpenVPNManagement;
import com.valronor.openvpn.core.OpenVPNService;
import com.valronor.openvpn.tool.ShareSP;

public class OpenVpnSys {
    private final ShareSP mShareSP;

    public OpenVpnSys(Context context) {
        mShareSP = new ShareSP(context);
    }

    public void startVPN(String phone) {
        OpenVPNService service = OpenVPNService.mVpnService;
        if (service == null) {
            return;
        }
        service.mManagement = new OpenVPNManagement() {
            @Override
            public boolean isConnectVpn() {
                return mShareSP.getVpnStatus() == 2;
            }
        };
        mShareSP.setVpnStatus(2);
    }

    public void closeVPN() {
        mShareSP.setVpnStatus(0);
    }

    public int getVPNStatus() {
        return mShareSP.getVpnStatus();
    }
}
