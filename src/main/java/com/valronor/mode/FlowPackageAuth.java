package com.valronor.mode;

import java.util.List;

/** Reply of chkUser.do: the VPN servers the user may connect to, null when the reply had none. */
public class FlowPackageAuth extends FlowPackageBeanBase {
    private List<FlowPackageAuthSub> flowPackageAuthSub;

    public List<FlowPackageAuthSub> getFlowPackageAuthSub() {
        return flowPackageAuthSub;
    }

    public void setFlowPackageAuthSub(List<FlowPackageAuthSub> flowPackageAuthSub) {
        this.flowPackageAuthSub = flowPackageAuthSub;
    }
}
