package com.valronor.mode;

import android.text.TextUtils;

import java.util.List;

/** Reply of getPushLogList.do: the log types the server wants uploaded. */
public class FlowPackagePushLogInfoList extends FlowPackageBeanBase {
    private List<String> logTypes;

    public void setLogTypes(List<String> logTypes) {
        this.logTypes = logTypes;
    }

    /** The types separated by commas, as LogAgentEvent reads them back. */
    @Override
    public String toString() {
        return TextUtils.join(",", logTypes);
    }
}
