/*
 * Holds the balance built from the reply's data object. When the reply has no such object, the
 * balance stays null.
 */
package com.valronor.mode;

/** Reply of getUserFlowBalance.do. */
public class FLowPackageRemainInfoBean extends FlowPackageBeanBase {
    private FLowPackageRemainInfoBeanSub fLowPackageRemainInfoBeanSub;

    public FLowPackageRemainInfoBeanSub getfLowPackageRemainInfoBeanSub() {
        return fLowPackageRemainInfoBeanSub;
    }

    public void setfLowPackageRemainInfoBeanSub(FLowPackageRemainInfoBeanSub fLowPackageRemainInfoBeanSub) {
        this.fLowPackageRemainInfoBeanSub = fLowPackageRemainInfoBeanSub;
    }
}
