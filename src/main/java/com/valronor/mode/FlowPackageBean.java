package com.valronor.mode;

import org.json.JSONArray;

/** A reply whose data is a list, such as the user's subscriptions (getUserFlowInfo.do). */
public class FlowPackageBean extends FlowPackageBeanBase {
    private JSONArray data;

    public JSONArray getData() {
        return data;
    }

    public void setData(JSONArray data) {
        this.data = data;
    }
}
