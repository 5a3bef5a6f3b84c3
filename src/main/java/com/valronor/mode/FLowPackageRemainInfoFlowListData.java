/*
 * Holds one package's name and flow as strings.
 */
package com.valronor.mode;

import com.valronor.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/** The flow of one package the user has ordered. */
public class FLowPackageRemainInfoFlowListData {
    private final String name;
    private final String flowAll;
    private final String flowUsed;

    public FLowPackageRemainInfoFlowListData(String name, String flowAll, String flowUsed) {
        this.name = name;
        this.flowAll = flowAll;
        this.flowUsed = flowUsed;
    }

    /**
     * org.json's put drops a key whose value is null, so a null field leaves its key out. A
     * JSONException is only logged, and the partly filled object is still returned.
     */
    public JSONObject fLowPackageRemainInfoFlowListData2JsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("flowAll", flowAll);
            json.put("flowUsed", flowUsed);
        } catch (JSONException e) {
            Logger.e("FLowPackageRemainInfoFlowListData", e.toString());
        }
        return json;
    }
}
