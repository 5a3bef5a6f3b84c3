/*
 * Turns reply text into beans. Each method builds a JSONObject from the text, copies rescode and
 * resmsg through parseBase, and then reads its own shape of data. For most methods that data is an
 * array; for the balance reply it is an object. A JSONException at any step is logged and turns
 * the whole result into null, even when part of the bean was already filled. Only
 * parseDefaultSchoolBWL writes to storage.
 */
package com.valronor.flowpackage;

import android.content.Context;

import com.valronor.log.Logger;
import com.valronor.mode.FLowPackageRemainInfoBean;
import com.valronor.mode.FLowPackageRemainInfoBeanSub;
import com.valronor.mode.FLowPackageRemainInfoFlowListData;
import com.valronor.mode.FlowPackageAuth;
import com.valronor.mode.FlowPackageAuthSub;
import com.valronor.mode.FlowPackageBean;
import com.valronor.mode.FlowPackageBeanBase;
import com.valronor.mode.FlowPackagePushLogInfoList;
import com.valronor.mode.FlowPackageWhiteList;
import com.valronor.tools.storage.FileOperation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parses the flow-package server's JSON replies; null for a reply that is not JSON. */
public class FlowPackageParser {
    private static final String TAG = FlowPackageParser.class.getSimpleName();

    /**
     * Missing rescode or resmsg keys become null rather than the empty string, because null is
     * passed as the fallback.
     */
    private static <T extends FlowPackageBeanBase> T parseBase(T bean, JSONObject json) {
        bean.setRescode(json.optString("rescode", null));
        bean.setResmsg(json.optString("resmsg", null));
        return bean;
    }

    public static FlowPackageBean parseFlowPackageBeanSub(String content) {
        try {
            JSONObject json = new JSONObject(content);
            FlowPackageBean bean = parseBase(new FlowPackageBean(), json);
            // optJSONArray gives null when data is absent or is not an array, and the bean keeps
            // that null.
            bean.setData(json.optJSONArray("data"));
            return bean;
        } catch (JSONException e) {
            Logger.e(TAG, "parseFlowPackageBeanSub " + e);
            return null;
        }
    }

    public static JSONArray getFlowPackageBeanSubData(String content) {
        try {
            return new JSONObject(content).optJSONArray("data");
        } catch (JSONException e) {
            Logger.e(TAG, "getFlowPackageBeanSubData " + e);
            return null;
        }
    }

    public static FlowPackageAuth parseFlowPackageAuthSub(String content) {
        try {
            JSONObject json = new JSONObject(content);
            FlowPackageAuth auth = parseBase(new FlowPackageAuth(), json);
            // When data is absent the server list is never set, so getFlowPackageAuthSub returns
            // null rather than an empty list.
            JSONArray data = json.optJSONArray("data");
            if (data != null) {
                List<FlowPackageAuthSub> subs = new ArrayList<FlowPackageAuthSub>();
                for (int i = 0; i < data.length(); i++) {
                    // An element that is not an object throws here, which discards the servers
                    // already read and returns null.
                    JSONObject server = data.getJSONObject(i);
                    subs.add(new FlowPackageAuthSub(server.optString("IP", null),
                            server.optString("ID", null), server.optString("IP2", null)));
                }
                auth.setFlowPackageAuthSub(subs);
            }
            return auth;
        } catch (JSONException e) {
            Logger.e(TAG, "parseFlowPackageAuthSub " + e);
            return null;
        }
    }

    public static FLowPackageRemainInfoBean parseFlowPackageRemainInfoBean(String content) {
        try {
            JSONObject json = new JSONObject(content);
            FLowPackageRemainInfoBean bean = parseBase(new FLowPackageRemainInfoBean(), json);
            // Here data must be an object; an array or a missing key leaves the balance unset.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                List<FLowPackageRemainInfoFlowListData> flowList = new ArrayList<FLowPackageRemainInfoFlowListData>();
                JSONArray packages = data.optJSONArray("flowList");
                // A missing flowList skips the loop, and the balance is still built with an empty
                // package list.
                for (int i = 0; packages != null && i < packages.length(); i++) {
                    JSONObject item = packages.getJSONObject(i);
                    // optString without a fallback gives "" for a missing key, unlike the null
                    // that parseBase uses.
                    flowList.add(new FLowPackageRemainInfoFlowListData(item.optString("name"),
                            item.optString("flowAll"), item.optString("flowUsed")));
                }
                bean.setfLowPackageRemainInfoBeanSub(new FLowPackageRemainInfoBeanSub(
                        data.optString("flowAll"), data.optString("flowUsed"), flowList));
            }
            return bean;
        } catch (JSONException e) {
            Logger.e(TAG, "parseFlowPackageRemainInfoBean " + e);
            return null;
        }
    }

    public static FlowPackagePushLogInfoList parseFlowPackagePushLogInfoList(String content) {
        try {
            JSONObject json = new JSONObject(content);
            FlowPackagePushLogInfoList list = parseBase(new FlowPackagePushLogInfoList(), json);
            // The types list is always set, so with no data the bean holds an empty list. For data
            // ["a","b"] the bean's toString gives "a,b".
            List<String> types = new ArrayList<String>();
            JSONArray data = json.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                types.add(data.getString(i));
            }
            list.setLogTypes(types);
            return list;
        } catch (JSONException e) {
            Logger.e(TAG, "parseFlowPackagePushLogInfoList " + e);
            return null;
        }
    }

    /** Also keeps the reply's sync time, which the next getAppFilterList.do sends as lastSyncedTime. */
    public static FlowPackageWhiteList parseDefaultSchoolBWL(Context context, String content) {
        try {
            JSONObject json = new JSONObject(content);
            FlowPackageWhiteList list = parseBase(new FlowPackageWhiteList(), json);
            list.setOpenFlg(json.optString("openFlg", null));
            list.setData(json.optJSONArray("data"));
            // The sync time is written only when the key is present, and each write replaces the
            // file's earlier content.
            if (json.has("syncTime")) {
                FileOperation.write(context, "school_time_list", json.getString("syncTime"));
            }
            return list;
        } catch (Exception e) {
            Logger.e(TAG, "parseDefaultSchoolBWL " + e);
            return null;
        }
    }

    public static FlowPackageBeanBase parseUploadList(Context context, String content) {
        try {
            // Only the return code and message are read; the rest of the reply is ignored.
            return parseBase(new FlowPackageBeanBase(), new JSONObject(content));
        } catch (JSONException e) {
            Logger.e(TAG, "parseUploadList " + e);
            return null;
        }
    }
}
