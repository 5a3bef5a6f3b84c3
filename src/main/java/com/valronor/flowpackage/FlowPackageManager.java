/*
 * Wraps the flow-package HTTP API: each request method signs a header (reqTime, channel, version,
 * MD5 sign, appid), builds a body with the phone number and, where used, device identifiers, posts
 * it through AsyncMultimode and maps the reply to a FlowPackageListener code passed to an
 * IflowPackageInf or IflowPackageAuth callback. Base URLs come from PhoneInfoTools through the
 * static contextTool, which every request method sets before building a URL. getUserFlowInfo.do
 * and getUserFlowBalance.do switch to the inside address url_inside while the VPN is connected,
 * and only a successful request_Authentication sets that address. Two overloads turn results into
 * broadcasts scoped by package name instead of callbacks.
 */
package com.valronor.flowpackage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valronor.constant.Constant;
import com.valronor.intf.IflowPackageAuth;
import com.valronor.intf.IflowPackageInf;
import com.valronor.log.Logger;
import com.valronor.mode.FLowPackageRemainInfoBean;
import com.valronor.mode.FLowPackageRemainInfoBeanSub;
import com.valronor.mode.FLowPackageRemainInfoFlowListData;
import com.valronor.mode.FlowPackageAuth;
import com.valronor.mode.FlowPackageBean;
import com.valronor.mode.FlowPackageBeanBase;
import com.valronor.mode.FlowPackagePushLogInfoList;
import com.valronor.mode.FlowPackageWhiteList;
import com.valronor.net.AsyncMultimode;
import com.valronor.net.HttpNet;
import com.valronor.net.Parameters;
import com.valronor.openvpn.core.OpenVPNService;
import com.valronor.openvpn.tool.LogAgentEvent;
import com.valronor.openvpn.tool.RecordTrack;
import com.valronor.openvpn.tool.ShareSP;
import com.valronor.tools.FlowpackageUtils;
import com.valronor.tools.PhoneInfoTools;
import com.valronor.tools.storage.FileOperation;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so url_inside and contextTool are shared by every caller and every
 * in-flight request; the last request method called decides which Context getURL uses.
 */
public class FlowPackageManager {
    private static final String TAG = FlowPackageManager.class.getSimpleName();
    public static final String DEFAULT_TIME = "2015-01-01 00:00:00";
    /**
     * Host passed to the shell ping in pingInsideUrl.
     */
    private static final String url_ping = "www.baidu.com";
    /**
     * String.format template whose %s takes the IP2 of the first chkUser.do entry; the result is
     * the base that requestingUrlInside appends "user/" and a path to.
     */
    private static final String url_inside_model = "http://%s/wf-service/vpn/";
    /**
     * Stays null until request_Authentication gets a non-empty entry list; it is then overwritten
     * on each such success and never cleared.
     */
    private static String url_inside = null;
    /**
     * Read by getURL; assigned at the start of every request method so URL building has a Context.
     */
    private static Context contextTool;

    /**
     * Result codes shared by every callback in this class; callers compare against these values,
     * so changing a number changes what receivers of the broadcasts see in EXTRA_FLOW_RESULT.
     */
    public interface FlowPackageListener {
        /** 成功*/
        int SUCCESS = 0;
        /** 数据请求或解析失败*/
        int FAILED = 1;
        /** 请求超时*/
        int CONNECT_TIMEOUT = 2;
        /** 数据库异常*/
        int DB_EXCEPTION = 3;
        /** 服务器端ip场景表为空*/
        int SERVER_LIST_NULL = 4;
        /** 服务器连接失败*/
        int SERVER_CONNECTION_FAILED = 5;

        /**
         * Receives one of the codes above.
         */
        void onResult(int code);
    }

    // 查询用户订购关系，结果以广播发送
    public static void request_getSub(final Context mContext, final String msisdn) {

        // Delegates to the callback overload and turns its result into a broadcast whose action is
        // the package name plus FlOW_ORDER, carrying the code, type "FPBSub" and a text detail.
        request_getSub(
                mContext,
                msisdn,
                new IflowPackageInf<FlowPackageBean>() {
                    @Override
                    public void onResult(int result, boolean hasdata, FlowPackageBean mFlowPackageSubData) {
                        StringBuffer stb = new StringBuffer();
                       // Both conditions are required, so a SUCCESS reply whose data is null
                       // (hasdata false) falls to the else branch and is reported with the fixed
                       // 9999 text even though the server answered.
                       if(result == FlowPackageListener.SUCCESS&&hasdata){
                        int subcnt_len =mFlowPackageSubData.getData().length();
                        // A data value of length zero means the server sent no subscriptions; the
                        // detail is then a hand-built brace string from the reply's rescode and
                        // resmsg instead of the data itself.
                        if(subcnt_len>0) {
                            stb.append(mFlowPackageSubData.getData().toString());
                        } else {
                           stb.append("{recode:" + mFlowPackageSubData.getRescode() + "," +
                                   "remsg:" + mFlowPackageSubData.getResmsg().toString() + "}");
                       }
                    } else {
                           stb.append("{recode: 9999," +
                                   "remsg: 由于网络原因查询订购关系失败}");
                    }
                        // The broadcast is sent on every path, including failures, so a receiver
                        // always gets exactly one intent per call.
                        Intent vpnstatus = new Intent();
                        vpnstatus.setAction(mContext.getPackageName()+Constant.VPN_BROADCAST_STATUS.FlOW_ORDER);
                        vpnstatus.putExtra(Constant.VPN_BROADCAST_STATUS.EXTRA_FLOW_RESULT, result);
                        vpnstatus.putExtra(Constant.VPN_BROADCAST_STATUS.EXTRA_FLOW_TYPE, "FPBSub");
                        vpnstatus.putExtra(Constant.VPN_BROADCAST_STATUS.EXTRA_FLOW_DETAIL, stb.toString());
                        Log.e(TAG, "result:"+result+",request_FollwingOrder+" + stb.toString());
                        mContext.sendBroadcast(vpnstatus);
                    }
                }
        );
    }

    /**
     * Queries the user's subscriptions (getUserFlowInfo.do); the callback gets SUCCESS with
     * hasdata true when data is present, SUCCESS with hasdata false when it is null, and FAILED
     * with a null bean on errors, empty replies or unparsable content.
     */
    public static void request_getSub(final Context mContext, final String msisdn, final IflowPackageInf<FlowPackageBean> listener) {
        contextTool = mContext;
        // reqTime is computed once and reused both in the header and inside sign, so the server
        // can recompute the same MD5 from the header values.
        String reqTime = getFlowPackageTime();
        String channel = getSpid(mContext);
        String imei = PhoneInfoTools.getIMEI(mContext);
        String imsi = PhoneInfoTools.getIMSI(mContext);
        String appid=PhoneInfoTools.getAPPID(mContext);
        // Hashes reqTime, channel, SERVER_VERSION and appid in that order through getTimestemp.
        String sign = getTimestemp(channel, reqTime,appid);

        Parameters headerParams = new Parameters();
        headerParams.clear();
        headerParams.add("reqTime", reqTime);
        headerParams.add("channel", channel);
        headerParams.add("version", Constant.SERVER_VERSION);
        headerParams.add("sign", sign);
        headerParams.add("appid", appid);

        Parameters bodyParams = new Parameters();
        bodyParams.clear();
        // IMEI and IMSI are optional: a null value leaves the key out of the body rather than
        // sending it empty.
        if(imei != null)
            bodyParams.add("imei", imei);
        if(imsi != null)
            bodyParams.add("imsi", imsi);

        bodyParams.add("phone", msisdn);
        bodyParams.add("coreVersion", Constant.SDK_VERSION);

        AsyncMultimode m_AsyncMultimode = new AsyncMultimode(new HttpNet());
        ShareSP m_ShareSP=new ShareSP(mContext);
        boolean isInside=false;
          // Inside routing needs all four: the service instance, its management object, a
          // connected management state and a stored VPN status equal to 2; if any is missing the
          // outer URL from PhoneInfoTools is used.
          if(OpenVPNService.mVpnService !=null
                  &&OpenVPNService.mVpnService.mManagement!=null&&OpenVPNService.mVpnService.mManagement.isConnectVpn()
                  &&m_ShareSP.getVpnStatus()==2) {
                isInside=true;
            }
        // requestingUrlInside depends on url_inside, which only a prior successful
        // request_Authentication fills in.
        m_AsyncMultimode.request(isInside?requestingUrlInside("getUserFlowInfo.do"):requestingUrl("getUserFlowInfo.do"), "POST", headerParams, bodyParams, new AsyncMultimode.RequestListener() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                listener.onResult(FlowPackageListener.FAILED, false, null);
            }
            @Override
            public void onComplete(InputStream response) {
                if (response != null) {
                    String content = FlowpackageUtils.parseInputStream2String(response);
                    // An empty body is treated like a failed request, not like an empty
                    // subscription list.
                    if (!content.equals("")) {
                        FlowPackageBean m_UserPackageListBean = FlowPackageParser.parseFlowPackageBeanSub(content);
                        if (m_UserPackageListBean != null) {
                            m_UserPackageListBean.print();
                                if(m_UserPackageListBean.getData()!=null) {
                                    listener.onResult(FlowPackageListener.SUCCESS, true, m_UserPackageListBean);
                                }else{
                                    listener.onResult(FlowPackageListener.SUCCESS, false, m_UserPackageListBean);
                                }
                        } else {

                            listener.onResult(FlowPackageListener.FAILED, false, null);
                        }

                        // The log upload runs after the callback and only when parsing produced a
                        // bean, whatever the data field held.
                        if (m_UserPackageListBean != null) {
                            LogAgentEvent logAgentEvent = LogAgentEvent.getInstance(mContext);
                            logAgentEvent.uploadGetUserFlowInfo(reqTime, msisdn, sign, m_UserPackageListBean.getRescode(), m_UserPackageListBean.getResmsg(), FlowPackageParser.getFlowPackageBeanSubData(content));
                        }
                    } else {
                        listener.onResult(FlowPackageListener.FAILED, false, null);
                    }
                } else {
                    listener.onResult(FlowPackageListener.FAILED, false, null);
                }


            }
        });
    }

    // 用户权限验证 (chkUser.do)，成功后记录内网地址
    public static void request_Authentication(final Context mContext, final String msisdn, final IflowPackageAuth listener) {
        // Unlike the other requests, this one always uses the outer URL, because it is the call
        // that supplies the inside address.
        contextTool = mContext;
        String reqTime = getFlowPackageTime();
        String channel = getSpid(mContext);
        String imei = PhoneInfoTools.getIMEI(mContext);
        String imsi = PhoneInfoTools.getIMSI(mContext);
        String appid=PhoneInfoTools.getAPPID(mContext);
        String sign = getTimestemp(channel, reqTime,appid);

        Parameters headerParams = new Parameters();
        headerParams.clear();
        headerParams.add("reqTime", reqTime);
        headerParams.add("channel", channel);
        headerParams.add("version", Constant.SERVER_VERSION);
        headerParams.add("sign", sign);
        headerParams.add("appid",appid);


        Parameters bodyParams = new Parameters();
        bodyParams.clear();
        if(imei != null)
            bodyParams.add("imei", imei);
        if(imsi != null)
            bodyParams.add("imsi", imsi);

        bodyParams.add("phone", msisdn);
        bodyParams.add("sdkName", "openvpn-sdk");
        bodyParams.add("coreVersion", Constant.SDK_VERSION);
        Logger.d(TAG,"phone : " + msisdn);
        // Only a msisdn of exactly 24 characters proceeds; any other length reports FAILED
        // synchronously, before any network call, so the listener may run on the caller's thread.
        if(msisdn.length()!=24){
            Logger.e(TAG,"phoneNumber为空，直接返回，不调用chkUser.do");
            listener.onResult(FlowPackageListener.FAILED, null);
            return;
        }

        AsyncMultimode m_AsyncMultimode = new AsyncMultimode(new HttpNet());
        m_AsyncMultimode.request(requestingUrl("chkUser.do"), "POST", headerParams, bodyParams, new AsyncMultimode.RequestListener() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // A socket timeout is reported as CONNECT_TIMEOUT; every other exception becomes
                // FAILED.
                if (e instanceof SocketTimeoutException)
                    listener.onResult(FlowPackageListener.CONNECT_TIMEOUT, null);
                else {
                    listener.onResult(FlowPackageListener.FAILED, null);
                    Log.d("response", "check user response on error");
                }
            }

            @Override
            public void onComplete(InputStream response) {
                if (response != null) {
                    String content = FlowpackageUtils.parseInputStream2String(response);
                    Log.d("response", "check user response" + content);
                    if (!content.equals("")) {
                        FlowPackageAuth m_UserPackageAuth = FlowPackageParser.parseFlowPackageAuthSub(content);
                        // Success needs a parsed reply with a non-null entry list; a present but
                        // empty list is reported as SERVER_LIST_NULL rather than FAILED.
                        if (m_UserPackageAuth != null && m_UserPackageAuth.getFlowPackageAuthSub() != null) {
                            m_UserPackageAuth.print();
                            Log.d("authRequestCount", "flow list"+m_UserPackageAuth.getFlowPackageAuthSub());
                            if (m_UserPackageAuth.getFlowPackageAuthSub().size() != 0) {
                                // The listener runs before url_inside is updated, so an inside
                                // request issued from inside this callback still sees the previous
                                // address (or null on the first success).
                                listener.onResult(FlowPackageListener.SUCCESS, m_UserPackageAuth);
                                url_inside = String.format(url_inside_model,m_UserPackageAuth.getFlowPackageAuthSub().get(0).getIP2());
                            } else
                                listener.onResult(FlowPackageListener.SERVER_LIST_NULL, null);
                        } else {
                            // Rescode "9998" is mapped to DB_EXCEPTION; any other failure to get
                            // an entry list, including a reply that did not parse, is FAILED.
                            if (m_UserPackageAuth != null && m_UserPackageAuth.getRescode().equals("9998"))
                                listener.onResult(FlowPackageListener.DB_EXCEPTION, null);
                            else
                                listener.onResult(FlowPackageListener.FAILED, null);
                        }
                        // The upload also runs for failed replies, as long as something was
                        // parsed.
                        if (m_UserPackageAuth != null) {
                            LogAgentEvent logAgentEvent = LogAgentEvent.getInstance(mContext);
                            logAgentEvent.uploadChkUser(reqTime, msisdn, sign, m_UserPackageAuth);
                        }
                    } else
                        listener.onResult(FlowPackageListener.FAILED, null);
                } else
                    listener.onResult(FlowPackageListener.SERVER_CONNECTION_FAILED, null);
            }
        });
    }
    //用户流量包余量
    public static void request_FollwingInfo(final Context mContext, final String msisdn) {

        // Delegates to the callback overload and broadcasts the balance as a JSON array with
        // action package name plus FlOW_INFO and type "FPRIFD".
        request_FollwingInfo(
                mContext,
                msisdn,
                new IflowPackageInf<FLowPackageRemainInfoBean>() {
                    @Override
                    public void onResult(int result, boolean hasdata,FLowPackageRemainInfoBean mFLowPackageRemainInfoBean) {
                        JSONArray jsonArray = new JSONArray();
                        // Any result other than SUCCESS leaves the array empty, so the detail
                        // extra is "[]".
                        if(result == FlowPackageListener.SUCCESS){
                            // childlist is only read from the bean when hasdata is true, because
                            // with hasdata false the summary object is null.
                            int childlist=hasdata?mFLowPackageRemainInfoBean.getfLowPackageRemainInfoBeanSub().getfLowPackageRemainInfoFlowList().size():0;
                            int flowlists_len = 1+childlist;
                            if(flowlists_len>0) {
                                FLowPackageRemainInfoBeanSub remainfobean=mFLowPackageRemainInfoBean.getfLowPackageRemainInfoBeanSub();
                                // With SUCCESS but no summary, nothing is added and the detail is
                                // again "[]".
                                if (remainfobean != null) {
                                    // The summary object goes first and is followed by one object
                                    // per flow-list entry; two entries give a three-element array.
                                    jsonArray.put(remainfobean.fLowPackageRemainInfoBeanSub2JsonObject());
                                    for(FLowPackageRemainInfoFlowListData remainList:remainfobean.getfLowPackageRemainInfoFlowList()){
                                        jsonArray.put(remainList.fLowPackageRemainInfoFlowListData2JsonObject());
                                    }
                                }
                            }
                        }
                        Intent vpnstatus = new Intent();
                        vpnstatus.setAction(mContext.getPackageName()+Constant.VPN_BROADCAST_STATUS.FlOW_INFO);
                        vpnstatus.putExtra(Constant.VPN_BROADCAST_STATUS.EXTRA_FLOW_RESULT, result);
                        vpnstatus.putExtra(Constant.VPN_BROADCAST_STATUS.EXTRA_FLOW_TYPE, "FPRIFD");
                        vpnstatus.putExtra(Constant.VPN_BROADCAST_STATUS.EXTRA_FLOW_DETAIL, jsonArray.toString());
                        mContext.sendBroadcast(vpnstatus);
                    }
                }

        );
    }
    /**
     * Queries the remaining balance (getUserFlowBalance.do); hasdata tells whether the parsed
     * reply carries the summary object, and the bean is null on every FAILED path.
     */
    public static void request_FollwingInfo(final Context mContext, final String msisdn, final IflowPackageInf<FLowPackageRemainInfoBean> listener) {
        contextTool = mContext;
        String channel = getSpid(mContext);
        String reqTime = getFlowPackageTime();
        String imei = PhoneInfoTools.getIMEI(mContext);
        String imsi = PhoneInfoTools.getIMSI(mContext);
        String appid=PhoneInfoTools.getAPPID(mContext);
        String sign = getTimestemp(channel, reqTime,appid);

        Parameters headerParams = new Parameters();
        headerParams.clear();
        headerParams.add("reqTime", reqTime);
        headerParams.add("channel", channel);
        headerParams.add("version", Constant.SERVER_VERSION);
        headerParams.add("sign", sign);
        headerParams.add("appid", appid);

        Parameters bodyParams = new Parameters();
        bodyParams.clear();
        if(imei != null)
            bodyParams.add("imei", imei);
        if(imsi != null)
            bodyParams.add("imsi", imsi);
        bodyParams.add("phone", msisdn);
        bodyParams.add("coreVersion", Constant.SDK_VERSION);

        AsyncMultimode m_AsyncMultimode = new AsyncMultimode(new HttpNet());
        // Same inside-routing test as request_getSub, read from the same stored VPN status.
        ShareSP m_ShareSP=new ShareSP(mContext);
        boolean isInside=false;
        if(OpenVPNService.mVpnService !=null
                &&OpenVPNService.mVpnService.mManagement!=null
                &&OpenVPNService.mVpnService.mManagement.isConnectVpn()
                &&m_ShareSP.getVpnStatus()==2) {
            isInside=true;
        }
        m_AsyncMultimode.request(isInside?requestingUrlInside("getUserFlowBalance.do"):requestingUrl("getUserFlowBalance.do"), "POST", headerParams, bodyParams, new AsyncMultimode.RequestListener() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                listener.onResult(FlowPackageListener.FAILED, false,null);
            }
            @Override
            public void onComplete(InputStream response) {
                if (response != null) {
                    String content = FlowpackageUtils.parseInputStream2String(response);
                    if (!content.equals("")) {
                        FLowPackageRemainInfoBean m_UserPackageRemainInfoBean=FlowPackageParser.parseFlowPackageRemainInfoBean(content);
                        if(m_UserPackageRemainInfoBean!=null){
                            m_UserPackageRemainInfoBean.print();
                            // A parsed reply without a summary still counts as SUCCESS; callers
                            // must check hasdata before reading it.
                            if(m_UserPackageRemainInfoBean.getfLowPackageRemainInfoBeanSub()!=null) {
                                listener.onResult(FlowPackageListener.SUCCESS, true, m_UserPackageRemainInfoBean);
                            }else{
                                listener.onResult(FlowPackageListener.SUCCESS, false, m_UserPackageRemainInfoBean);
                            }
                        }else{
                            listener.onResult(FlowPackageListener.FAILED,false,null);
                        }

                        // The balance reply is logged after the callback whenever it parsed, even
                        // without a summary.
                        if (m_UserPackageRemainInfoBean != null) {
                            LogAgentEvent logAgentEvent = LogAgentEvent.getInstance(mContext);
                            logAgentEvent.uploadgetUserFlowBalance(reqTime, msisdn, sign, m_UserPackageRemainInfoBean);
                        }
                    } else
                        listener.onResult(FlowPackageListener.FAILED,false,null);
                } else
                    listener.onResult(FlowPackageListener.FAILED,false,null);
            }
        });
    }
    /** Ping url inside VPN
     * @return true/false
     */
    public static boolean pingInsideUrl() {
        // Reports reachability of url_ping through the current network with one ping packet; this
        // blocks the calling thread until the ping process exits.
        boolean result = false;
        int status;
        String mPingIpAddrResult;
        try {
            // Runs the system ping binary as a child process; its exit status, not its output,
            // decides the result.
            Process p  = Runtime.getRuntime().exec("ping -c 1 " + url_ping);
            // waitFor blocks until the process ends; exit status 0 means a reply was received, any
            // other status counts as unreachable.
            status = p.waitFor();
            p.destroy();
            if (status == 0) {
                mPingIpAddrResult = "Pass";
                result = true;
            } else
                mPingIpAddrResult = "Fail: IP addr not reachable";
        } catch (IOException e) {
            // Failing to start the process or being interrupted returns false, the same as an
            // unreachable host; the text only differs in the log line.
            mPingIpAddrResult = "Fail: IOException";
        } catch (InterruptedException e) {
            mPingIpAddrResult = "Fail: InterruptedException";
        }
        // The outcome text is only written to RecordTrack; the return value carries just pass or
        // fail.
        RecordTrack.d("pingInsideUrl=" + mPingIpAddrResult);
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getFlowPackageTime() {
        // Produces ten digits, two each for month, day, hour, minute and second, with no year, in
        // the device's default time zone.
        SimpleDateFormat df=new SimpleDateFormat("MMddHHmmss");
        return df.format(new Date());
    }
    private static String getSpid(Context mContext) {
        return PhoneInfoTools.getSPID(mContext);
    }
    /**
     * Uses contextTool, so it must only run after a request method has stored a Context.
     */
    private static String getURL() {
        return PhoneInfoTools.getUrl(contextTool);
    }
    public static String getSpSec(){
        return "YOUR_SP_SECRET";
    }
    /**
     * Builds outer endpoints as base URL + "user/" + path, for example base + "user/chkUser.do".
     */
    public static String requestingUrl(String path){
        return getURL()+"user/"+path;
    }
    /**
     * Produces a usable address only after request_Authentication has stored url_inside.
     */
    public static String requestingUrlInside(String path){
        return url_inside+"user/"+path;
    }
    /**
     * Same base as requestingUrl but under "client/"; request_Loginfolist posts there.
     */
    public static String requestingUpdateUrl(String path){
        return getURL()+"client/"+path;
    }
    public static String requestingBWDefaultListUrl(String path){
        return getURL() + "sys/"+path;
    }
    /**
     * Returns the MD5 of the plain concatenation time + sp + SERVER_VERSION + appid; fields are
     * not separated, so the server must join them in exactly this order.
     */
    public static String getTimestemp(String sp, String time,String appid) {
        return PhoneInfoTools.Md5(time + sp + Constant.SERVER_VERSION + appid);
    }

    /**  推送提示信息列表
     *
     * @param msisdn
     * @param listener
     */
    public static void request_Loginfolist(final Context context, final String msisdn, final IflowPackageInf<FlowPackagePushLogInfoList> listener) {
        // Fetches the push message list (getPushLogList.do) from the "client/" path on the outer
        // URL.
        contextTool = context;
        String reqTime = getFlowPackageTime();
        String channel = getSpid(context);
        String imei = PhoneInfoTools.getIMEI(context);
        String imsi = PhoneInfoTools.getIMSI(context);
        String appid=PhoneInfoTools.getAPPID(context);
        String sign = getTimestemp(channel, reqTime,appid);

        Parameters headerParams = new Parameters();
        headerParams.clear();
        headerParams.add("reqTime", reqTime);
        headerParams.add("channel", channel);
        headerParams.add("version", Constant.SERVER_VERSION);
        headerParams.add("sign", sign);
        headerParams.add("appid", appid);

        Parameters bodyParams = new Parameters();
        bodyParams.clear();
        if(imei != null)
            bodyParams.add("imei", imei);
        if(imsi != null)
            bodyParams.add("imsi", imsi);
        bodyParams.add("phone", msisdn);
        bodyParams.add("coreVersion", Constant.SDK_VERSION);

        Logger.d(TAG,"getPushLogList-phone : " + msisdn);
        // Same 24-character gate as request_Authentication; other lengths fail at once without a
        // request.
        if(msisdn.length()!=24){
            Logger.e(TAG,"phoneNumber为空，直接返回，不调用getPushLogList.do");
            listener.onResult(FlowPackageListener.FAILED, false, null);
            return;
        }

        AsyncMultimode m_AsyncMultimode = new AsyncMultimode(new HttpNet());

        m_AsyncMultimode.request(requestingUpdateUrl("getPushLogList.do"), "POST", headerParams, bodyParams, new AsyncMultimode.RequestListener() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Timeouts are reported as CONNECT_TIMEOUT, other errors as FAILED.
                if (e instanceof SocketTimeoutException)
                    listener.onResult(FlowPackageListener.CONNECT_TIMEOUT, false, null);
                else {
                    listener.onResult(FlowPackageListener.FAILED, false, null);
                    Log.d("response", "getPushLogList response on error");
                }
            }

            @Override
            public void onComplete(InputStream response) {
                if (response != null) {
                    String content = FlowpackageUtils.parseInputStream2String(response);
                    if (!content.equals("")) {
                        FlowPackagePushLogInfoList flowPackagePushLogInfoList = FlowPackageParser.parseFlowPackagePushLogInfoList(content);
                        if (flowPackagePushLogInfoList != null) {
                            // On success the list's string form is stored through ShareSP before
                            // the listener runs, so a listener reading ShareSP sees the new list.
                            new ShareSP(context).setPushLogInfoList(flowPackagePushLogInfoList.toString());
                            // hasdata is always false here; callers check for a non-null bean
                            // instead.
                            listener.onResult(FlowPackageListener.SUCCESS, false, flowPackagePushLogInfoList);
                        } else
                            listener.onResult(FlowPackageListener.FAILED, false, null);
                    } else
                        listener.onResult(FlowPackageListener.FAILED, false, null);
                } else
                    listener.onResult(FlowPackageListener.FAILED, false, null);
            }
        });
    }

    /** 获取白名单列表
     * @param msisdn mobile phone number
     * @param listener return listener
     */
    public static void requestWhiteList(final Context context, final String msisdn, final IflowPackageInf<FlowPackageWhiteList> listener) {
        // Downloads the app filter list (getAppFilterList.do) from the outer URL, sending the
        // phone, empty imsi, imei and pidList, the last sync time and this app's package name.
        contextTool = context;
        Log.e(TAG, "  requestWhiteList start");
        String channel = getSpid(context);
        String reqTime = getFlowPackageTime();
        String appid=PhoneInfoTools.getAPPID(context);
        // Only the header is signed; the body values play no part in the MD5.
        String sign = getTimestemp(channel, reqTime,appid);

        Parameters headerParams = new Parameters();
        headerParams.clear();
        headerParams.add("reqTime", reqTime);
        headerParams.add("channel", channel);
        headerParams.add("version", Constant.SERVER_VERSION);
        headerParams.add("sign", sign);
        headerParams.add("appid", appid);

        Parameters bodyParams = new Parameters();
        bodyParams.add("phone", msisdn);
        bodyParams.add("imsi", "");
        bodyParams.add("imei", "");
         bodyParams.add("pidList", "");

        String strLastTime="";
        // A failed read of the stored sync time is swallowed, leaving the empty string as
        // lastSyncedTime.
        try {
             strLastTime = FileOperation.read(context, "school_time_list");
        }catch(Exception e){

        }
        // 最后一次同步时间
        bodyParams.add("lastSyncedTime", strLastTime);
        // The package name identifies the calling app to the server.
        bodyParams.add("pname", context.getPackageName());
        AsyncMultimode mAsyncMultimode = new AsyncMultimode(new HttpNet());
        mAsyncMultimode.request(requestingUrl("getAppFilterList.do"), "POST", headerParams,bodyParams,new AsyncMultimode.RequestListener() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                listener.onResult(FlowPackageListener.FAILED, false, null);
            }

            @Override
            public void onComplete(InputStream response) {
                if (response != null) {
                    String content = FlowpackageUtils.parseInputStream2String(response);
                    if (!content.equals("")) {
                        // Parsing receives the Context as well as the content, unlike the parsers
                        // used by the user-info requests.
                        FlowPackageWhiteList flowPackageBWLDefault = FlowPackageParser.parseDefaultSchoolBWL(context,content);
                        if (flowPackageBWLDefault != null) {
                            // hasdata is always false; success is signalled by the code and a
                            // non-null list.
                            listener.onResult(FlowPackageListener.SUCCESS, false, flowPackageBWLDefault);
                        } else
                            listener.onResult(FlowPackageListener.FAILED, false, null);
                    } else
                        listener.onResult(FlowPackageListener.FAILED, false, null);
                } else
                    listener.onResult(FlowPackageListener.FAILED, false, null);
            }
        });
    }

    @SuppressLint("NewApi")
    public static void uploadWhiteList(final Context context, final String msisdn,String applists,boolean wbtype, final IflowPackageInf<FlowPackageBeanBase> listener) {
        // Uploads a comma-separated list of package names as white or black list entries
        // (syncAppFilterListToServer.do) and returns the parsed reply through the listener.
        contextTool = context;
        Log.e(TAG, "  uploadWhiteList start");
        String channel = getSpid(context);
        String reqTime = getFlowPackageTime();
        String appid=PhoneInfoTools.getAPPID(context);
        String sign = getTimestemp(channel, reqTime,appid);

        Parameters headerParams = new Parameters();
        headerParams.clear();
        headerParams.add("reqTime", reqTime);
        headerParams.add("channel", channel);
        headerParams.add("version", Constant.SERVER_VERSION);
        headerParams.add("sign", sign);
        headerParams.add("appid", appid);

        Parameters bodyParams = new Parameters();
        bodyParams.add("phone", msisdn);
        bodyParams.add("imsi", "");
        bodyParams.add("imei", "");
        JSONArray jlist=null;
        // Splitting "a,b" gives two names; with wbtype true the uploaded appList is
        // [{"pname":"a","ctype":0},{"pname":"b","ctype":0}], and with wbtype false ctype is 1.
        String [] retlist=applists.split(",");
        // 白名单为0，黑名单为1
        int listflag=1;
        if(wbtype){
            listflag=0;
        }
        try {
            // The array starts out holding the raw names, and each slot is then replaced in place
            // by an object, so its length stays equal to the number of names.
            jlist=new JSONArray(retlist);
            for(int i=0;i<retlist.length;i++) {
                JSONObject job=new JSONObject();
                job.put("pname",retlist[i]);
                job.put("ctype", listflag);
                jlist.put(i, job);
            }
        }catch(JSONException e){

        }

        // The JSONArray object itself is added to the body; how Parameters serialises it is left
        // to that class.
        bodyParams.add("appList",jlist);


        AsyncMultimode mAsyncMultimode = new AsyncMultimode(new HttpNet());
        // Like requestWhiteList, this always uses the outer URL, even while the VPN is connected.
        mAsyncMultimode.request(requestingUrl("syncAppFilterListToServer.do"), "POST", headerParams, bodyParams,new AsyncMultimode.RequestListener() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                listener.onResult(FlowPackageListener.FAILED, false, null);
            }

            @Override
            public void onComplete(InputStream response) {
                if (response != null) {
                    String content = FlowpackageUtils.parseInputStream2String(response);
                    if (!content.equals("")) {
                        FlowPackageBeanBase flowPackageUploadResult = FlowPackageParser.parseUploadList(context,content);
                        if (flowPackageUploadResult != null) {
                            // hasdata is always false; a non-null FlowPackageBeanBase with SUCCESS
                            // means the server reply parsed.
                            listener.onResult(FlowPackageListener.SUCCESS, false, flowPackageUploadResult);
                        } else
                            listener.onResult(FlowPackageListener.FAILED, false, null);
                    } else
                        listener.onResult(FlowPackageListener.FAILED, false, null);
                } else
                    listener.onResult(FlowPackageListener.FAILED, false, null);
            }
        });
    }

}
