package com.valronor.mode;

/** Reply of getAppFilterList.do: whether the list is open, and the apps changed since the last sync. */
public class FlowPackageWhiteList extends FlowPackageBean {
    private String openFlg;

    public String getOpenFlg() {
        return openFlg;
    }

    public void setOpenFlg(String openFlg) {
        this.openFlg = openFlg;
    }
}
