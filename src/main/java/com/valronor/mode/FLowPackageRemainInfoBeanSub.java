/*
 * Holds the user's totals as strings exactly as the reply gave them, along with the package list
 * the parser built.
 */
package com.valronor.mode;

import com.valronor.log.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The user's flow balance: all and used flow, and the flow of each package. */
public class FLowPackageRemainInfoBeanSub {
    private final String flowAll;
    private final String flowUsed;
    private final List<FLowPackageRemainInfoFlowListData> fLowPackageRemainInfoFlowList;

    public FLowPackageRemainInfoBeanSub(String flowAll, String flowUsed,
            List<FLowPackageRemainInfoFlowListData> fLowPackageRemainInfoFlowList) {
        this.flowAll = flowAll;
        this.flowUsed = flowUsed;
        this.fLowPackageRemainInfoFlowList = fLowPackageRemainInfoFlowList;
    }

    public String getFlowAll() {
        return flowAll;
    }

    public String getFlowUsed() {
        return flowUsed;
    }

    public List<FLowPackageRemainInfoFlowListData> getfLowPackageRemainInfoFlowList() {
        return fLowPackageRemainInfoFlowList;
    }

    /**
     * Only the two totals go into the object; the package list is left out. org.json's put removes
     * a key whose value is null, so a null total leaves that key absent. A JSONException is
     * logged, and the object is returned as filled so far.
     */
    public JSONObject fLowPackageRemainInfoBeanSub2JsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("flowAll", flowAll);
            json.put("flowUsed", flowUsed);
        } catch (JSONException e) {
            Logger.e("FLowPackageRemainInfoBeanSub", e.toString());
        }
        return json;
    }
}
