/*
 * Builds JSON telemetry events about a VPN session from device, network and SIM data plus caller
 * values, and sends them through LogAgent to LOG_URL. Every builder ends in uploadOnce, which
 * checks the event name against a comma-separated allow list held in ShareSP and then appends the
 * event as one line to the private file pendingLogs.txt. When a network is active, it reads all
 * pending lines, deletes the file and hands each entry to LogAgent. The LogResult callback writes
 * failed entries back, so a failure on a live network is retried once.
 */
package com.valronor.openvpn.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.support.dispatch.RequestQueue;
import com.android.support.toolbox.BasicNetwork;
import com.android.support.toolbox.DiskBasedCache;
import com.android.support.toolbox.HttpClientStack;
import com.unicom.android.game.log.LogAgent;
import com.unicom.android.game.log.LogResultListener;
import com.valronor.constant.Constant;
import com.valronor.flowpackage.FlowPackageManager;
import com.valronor.mode.FLowPackageRemainInfoBean;
import com.valronor.mode.FLowPackageRemainInfoBeanSub;
import com.valronor.mode.FlowPackageAuth;
import com.valronor.mode.FlowPackageAuthSub;
import com.valronor.tools.PhoneInfoTools;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogAgentEvent {
	private static final String TAG = "LogAgentEvent";

	/**
	 * Shared instance created lazily by getInstance; the constructor is public, so other instances
	 * can also exist, each with its own request queue.
	 */
	private static LogAgentEvent mLogAgentEvent = null;
	private Context mContext = null;
	private LogAgent mLogAgent = null;
	/**
	 * Guards pendingLogs.txt: appends in writePendingLog and the read-then-delete in uploadOnce
	 * both lock it, so a line cannot be appended between reading the file and deleting it.
	 */
	private Object mLock = new Object();

	/**
	 * Source of the allow list of event names and of the signal strength value added to most
	 * payloads.
	 */
	private ShareSP sp;
	/** 日志地址 */
	private static final String LOG_URL = "http://log.example:8061/logserver/flowvpn";

	/** 事件list */
	private static final String LIST = "list";
	/** 事件名称 */
	private static final String EVENT_NAME = "eventname";
	/** 返回时间 */
	private static final String TIME = "resTime";
	/** 鉴权(方法：chkuser) */
	private static final String EVENT_CHK_USER = "chkuser";

	/** 套餐管理信息查询(方法：getuserflowinfo) */
	private static final String EVENT_GET_USER_FLOW_INFO = "getuserflowinfo";

	/** 流量余额查询(方法：getUserFlowBalance) */
	private static final String EVENT_GET_USER_FLOW_BALANCE = "getUserFlowBalance";

	/** 获取检查升级信息 */

	private static final String EVENT_GET_UPDATE = "update";
	/** 关闭VPN(方法：closevpn) */
	private static final String EVENT_CLOSE_VPN = "closevpn";
	/** 打开VPN(方法：connectvpn) */
	private static final String EVENT_CONNECT_VPN = "connectvpn";

	/** 断开VPN(方法：disconnectvpn) */
	private static final String EVENT_DISCONNECT_VPN = "disconnectvpn";
	/** 打开tun(方法：opentun) */
	private static final String EVENT_VPN_OPEN_TUN = "opentun";
	private static final String EVENT_TLS_VALIDATE = "tlsvalidate";

	/** 加载SO库(方法：loadso) */
	private static final String EVENT_VPN_SO_LOADING = "loadso";
	/** 异常(方法：exception) */
	private static final String EVENT_EXCEPTION = "exception";
	/** 下载SO库(方法：sodownload) */
	private static final String DOWNLOAD_SO_VPN = "sodownload";

	/** 以下是公共字段定义 */
	private static final String CPID = "cpid";// 来源码
	private static final String APPID = "appid";// 应用id
	private static final String VERSION = "version";// 版本号
	private static final String RESCODE = "rescode";// 返回码
	private static final String RESMSG = "resmsg";// 返回信息
	private static final String PHONE_INFO = "phoneinfo";
	private static final String NETTYPE = "networkType";// 网络类型
	private static final String SO_PATH = "sopath";
	private static final String PHONE_MODEL = "phonemodel";
	private static final String PHONE_SYSTEM_VERSION = "phonesystemversion";
	private static final String CPU_TYPE = "cputype";
	private static final String PHONE_SIGNAL_TYPE = "phonesignalType";
	private static final String SIM_STATE = "simstate";
	private static final String VPN_STATUS = "vpnstatus";
	private static final String VPN_ACTIVITY_RESULT = "vpnactivityret";
	private static final String VPN_WHITE_BLACK_LIST = "vpnwhiteblacklist";
	private static final String DISCONNECT_REASON = "disconnectReason";

	private static final String IMSI = "imsi";
	private static final String IMEI = "imei";
	private static final String PHONE = "phoneNumber";

	private static final String MD5 = "md5";
	private static final String SMS = "smsAuth";

	/**
	 * Key removed by withoutPassword before a payload is printed to the local log.
	 */
	private static final String VPNPWD = "vpnPwd";

	private static final String VPNADDRESS = "vpnIp";
	private static final String VPNUSER = "vpnId";

	private static final String FLOWUP = "flowUp";
	private static final String FLOWDOWN = "flowdown";
	private static final String CONNECTTIME = "connectTime";
	private static final String FLOWALL = "flowAll";// 总流量
	private static final String FLOWOVERPLUS = "flowOverplus";// 剩余流量
	private static final String FLOWUSED = "flowUsed";// 已用流量
	/**
	 * Sent as the vpnId of connect, disconnect and close events; callers set it through setUsrName
	 * before those uploads.
	 */
	public String usrName;

	// 获取需要上传的日志类型列表，服务器未指定时使用默认列表
	public List<String> getServerResponse() {
		// The stored string is split on commas with no trimming, so "exception,closevpn" gives
		// ["exception", "closevpn"], while "exception, closevpn" gives a second entry " closevpn"
		// that never matches an event name. An empty stored string falls back to the single entry
		// "exception". The list from Arrays.asList is fixed-size, so callers cannot add to it.
		List<String> clientReportTypeList = null;
		// 首先从SP中读取之前的日志列表
		String errorList = sp.getPushLogInfoList();
		if (errorList.equals("") || errorList == null) {
			// 为空时返回默认日志列表
			errorList = "exception";
			Log.e(TAG, "从服务器获取日志信息列表为空，读取默认列表：" + errorList);
			// 从字符串获取集合
			// 切换字符为","分成的数组
			String[] strs = errorList.split(",");
			clientReportTypeList = Arrays.asList(strs);
		} else {
			Log.e(TAG, "从服务器获取日志信息列表：" + errorList);
			// 从字符串获取集合
			// 切换字符为","分成的数组
			String[] strs = errorList.split(",");
			clientReportTypeList = Arrays.asList(strs);
		}
		return clientReportTypeList;
	}

	/**
	 * ShareSP is created before init, so the allow list and signal strength store and the network
	 * stack are both ready when the constructor returns.
	 */
	public LogAgentEvent(Context context) {
		sp = new ShareSP(context);
		this.mContext = context;
		init();
	}

	/**
	 * Returns the first instance ever created; later calls ignore their context, so the context
	 * from the first call is the one kept in the static field.
	 */
	public static LogAgentEvent getInstance(Context aContext) {
		if (mLogAgentEvent == null) {
			mLogAgentEvent = new LogAgentEvent(aContext);
		}
		return mLogAgentEvent;
	}

	private void init() {
		// The cache lives in the "vpnlog" directory from SDUtil and is combined with an HTTP stack
		// into a request queue that is started here and then given to LogAgent.
		DiskBasedCache cache = new DiskBasedCache(SDUtil.getCacheDir(mContext, "vpnlog"), 1024);

		BasicNetwork network = new BasicNetwork(new HttpClientStack(mContext));

		RequestQueue mRequestQueue = new RequestQueue(cache, network, 1);

		mRequestQueue.start();

		// LogAgent is the only sender; uploadOnce calls its onEvent for each pending entry and
		// passes a LogResult to hear the outcome.
		mLogAgent = new LogAgent(mContext, LOG_URL, mRequestQueue);
	}

	public void uploadAll() {
	}

	// 日志输出时去掉VPN密码
	private static String withoutPassword(JSONObject json) {
		// The copy is made by serializing and reparsing, so removing vpnPwd leaves the caller's
		// object unchanged; a parse failure returns an empty string, which only affects what is
		// printed.
		try {
			JSONObject copy = new JSONObject(json.toString());
			copy.remove(VPNPWD);
			return copy.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	// 鉴权
	public void uploadChkUser(String time, String phoneNumber, String md5,
			FlowPackageAuth m_UserPackageAuth) {

		// Authentication event: the time is supplied by the caller instead of FlowPackageManager,
		// and the result code and message come from the auth response with nulls replaced by "".
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, EVENT_CHK_USER);
			data.put(TIME, time);
			// A null network type from PhoneInfoTools is sent as "", so the key is always present.
			String strNet = PhoneInfoTools.getNetWorkType(this.mContext);
			if (strNet == null) {
				strNet = "";
			}
			data.put(NETTYPE, strNet);
			data.put("sigalStrength", sp.getRetStrength());// 手机信号强度
			data.put(VERSION, Constant.SDK_VERSION);
			data.put(CPID, PhoneInfoTools.getSPID(this.mContext));
			data.put(APPID, PhoneInfoTools.getAPPID(this.mContext));
			data.put(IMSI, PhoneInfoTools.getIMSI(this.mContext));
			data.put(IMEI, PhoneInfoTools.getIMEI(this.mContext));
			data.put(SMS, "");
			data.put(MD5, md5);
			data.put(PHONE, phoneNumber);
			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Phone type and SIM state are sent as the integer constants TelephonyManager returns.
			data.put(PHONE_SIGNAL_TYPE, tm.getPhoneType());// 获取手机的 状态
			data.put(SIM_STATE, tm.getSimState());// 。获取sim卡状态
			data.put(RESCODE,
					m_UserPackageAuth.getRescode() == null ? "" : m_UserPackageAuth.getRescode());
			data.put(RESMSG, m_UserPackageAuth.getResmsg() == null ? "" : m_UserPackageAuth.getResmsg());
			if (m_UserPackageAuth.getFlowPackageAuthSub() != null) {
				// Each entry overwrites the same vpnIp and vpnId keys, so only the last entry's
				// address and id end up in the payload; a null list leaves both keys absent.
				for (FlowPackageAuthSub sub : m_UserPackageAuth.getFlowPackageAuthSub()) {
					data.put(VPNADDRESS, sub.getIP()==null?"":sub.getIP());
					data.put(VPNUSER, sub.getID()==null?"":sub.getID());
				}
			}
		} catch (JSONException e) {
			RecordTrack.e("uploadChkUser " + e);
			return;
		}
		RecordTrack.e("===================uploadChkUser鉴权===================");
		// Prints locally with vpnPwd stripped, then queues the event only when the result code is
		// exactly "0000"; any other code, including null, is printed but never stored or sent.
		RecordTrack.i(withoutPassword(data));
		if("0000".equals(m_UserPackageAuth.getRescode())){
			uploadOnce(EVENT_CHK_USER, data);
		}
	}

	// 是否选择提示信任界面
	public void uploadActivityRet(String phoneNum, String ret) {
		// Records the user's answer to the VPN trust prompt; ret is sent as resmsg, and the event
		// name is the key constant "vpnactivityret", so it is uploaded only if that name is in the
		// allow list.
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, VPN_ACTIVITY_RESULT);
			data.put(TIME, FlowPackageManager.getFlowPackageTime());
			String strNet = PhoneInfoTools.getNetWorkType(this.mContext);
			if (strNet == null) {
				strNet = "";
			}
			data.put(NETTYPE, strNet);
			data.put("sigalStrength", sp.getRetStrength());// 手机信号强度
			data.put(VERSION, Constant.SDK_VERSION);
			data.put(CPID, PhoneInfoTools.getSPID(this.mContext));
			data.put(APPID, PhoneInfoTools.getAPPID(this.mContext));
			data.put(PHONE, phoneNum);
			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			data.put(PHONE_SIGNAL_TYPE, tm.getPhoneType());// 获取手机的 状态
			data.put(SIM_STATE, tm.getSimState());// 。获取sim卡状态
			data.put(RESMSG, ret);
		} catch (JSONException e) {
			RecordTrack.e("uploadConnectVpn " + e);
			return;
		}
		RecordTrack.e("=================uploadActivityRet是否点击信任框================");
		RecordTrack.i(data.toString());
		uploadOnce(VPN_ACTIVITY_RESULT, data);
	}

	public void uploadWhiteBlackList(String phoneNum,String ret) {
		// Same device and network fields as uploadActivityRet, with event name "vpnwhiteblacklist"
		// and ret carried in resmsg.
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, VPN_WHITE_BLACK_LIST);
			data.put(TIME, FlowPackageManager.getFlowPackageTime());
			String strNet = PhoneInfoTools.getNetWorkType(this.mContext);
			if (strNet == null) {
				strNet = "";
			}
			data.put(NETTYPE, strNet);
			data.put("sigalStrength", sp.getRetStrength());// 手机信号强度
			data.put(VERSION, Constant.SDK_VERSION);
			data.put(CPID, PhoneInfoTools.getSPID(this.mContext));
			data.put(APPID, PhoneInfoTools.getAPPID(this.mContext));
			data.put(PHONE, phoneNum);
			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			data.put(PHONE_SIGNAL_TYPE, tm.getPhoneType());// 获取手机的 状态
			data.put(SIM_STATE, tm.getSimState());// 。获取sim卡状态
			data.put(RESMSG, ret);
		} catch (JSONException e) {
			RecordTrack.e("uploadWhiteBlackList " + e);
			return;
		}
		RecordTrack.e("=================uploadWhiteBlackList是否使用黑白名单功能================");
		RecordTrack.i(data.toString());
		uploadOnce(VPN_WHITE_BLACK_LIST, data);
	}
	

	// 连接VPN
	public void uploadConnectVpn(String address, String phoneNum, int ret) {
		// Connect event; vpnId is the current usrName and vpnRunEnv the current vpnEnvironment, so
		// both must be set beforehand, because putting a null value leaves the key out of the
		// payload.
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, EVENT_CONNECT_VPN);
			data.put(TIME, FlowPackageManager.getFlowPackageTime());
			String strNet = PhoneInfoTools.getNetWorkType(this.mContext);
			if (strNet == null) {
				strNet = "";
			}
			data.put(NETTYPE, strNet);
			data.put("sigalStrength", sp.getRetStrength());// 手机信号强度
			data.put(VERSION, Constant.SDK_VERSION);
			data.put(CPID, PhoneInfoTools.getSPID(this.mContext));
			data.put(APPID, PhoneInfoTools.getAPPID(this.mContext));
			data.put(VPNADDRESS, address);
			data.put(VPNUSER, getUsrName());
			data.put(PHONE, phoneNum);
			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			data.put(PHONE_SIGNAL_TYPE, tm.getPhoneType());// 获取手机的 状态
			data.put(SIM_STATE, tm.getSimState());// 。获取sim卡状态
			data.put(VPN_STATUS, ret);
			data.put("vpnRunEnv", getVpnEnvironment());
		} catch (JSONException e) {
			RecordTrack.e("uploadConnectVpn " + e);
			return;
		}
		RecordTrack.e("=================uploadConnectVpn连接VPN================");
		RecordTrack.i(data.toString());
		uploadOnce(EVENT_CONNECT_VPN, data);
	}

	public String getVpnEnvironment() {
		return vpnEnvironment;
	}

	public void setVpnEnvironment(String vpnEnvironment) {
		this.vpnEnvironment = vpnEnvironment;
	}

	/**
	 * Set by the caller through setVpnEnvironment and read only by uploadConnectVpn.
	 */
	public String vpnEnvironment;

	public String getUsrName() {
		return usrName;
	}

	public void setUsrName(String usrName) {
		this.usrName = usrName;
	}

	// 断开VPN
	public void uploadDisconnectVpn(String address, String netType,
			long upFlow, long downFlow, long time, String phoneNum, int ret,
			int mCount) {
		// Disconnect event; netType is passed in rather than read from PhoneInfoTools, and flows
		// and connect time are sent as decimal strings, so upFlow 2048 becomes "2048", while the
		// connect count stays a number.
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, EVENT_DISCONNECT_VPN);
			data.put(TIME, FlowPackageManager.getFlowPackageTime());
			data.put(NETTYPE, netType);
			data.put("sigalStrength", sp.getRetStrength());// 手机信号强度
			data.put(VERSION, Constant.SDK_VERSION);
			data.put(CPID, PhoneInfoTools.getSPID(this.mContext));
			data.put(APPID, PhoneInfoTools.getAPPID(this.mContext));
			data.put(VPNADDRESS, address);
			data.put(VPNUSER, getUsrName());
			data.put(FLOWUP, upFlow + "");
			data.put(FLOWDOWN, downFlow + "");
			data.put(CONNECTTIME, time + "");
			data.put("vpn_connect_count", mCount);
			data.put(PHONE, phoneNum);
			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			data.put(PHONE_SIGNAL_TYPE, tm.getPhoneType());// 获取手机的 状态
			data.put(SIM_STATE, tm.getSimState());// 。获取sim卡状态
			data.put(RESCODE,ret);
			data.put(DISCONNECT_REASON, getVPN_PAUSE());
		} catch (JSONException e) {
			RecordTrack.e("uploadDisconnectVpn " + e);
			return;
		}
		RecordTrack.e("=================uploadDisconnectVpn连接断开================");
		RecordTrack.i(data.toString());
		// Only disconnects reported with netType exactly "2G/3G/4G" are queued; others are only
		// printed. Either way the reason is then reset to "NET-CHANGED", so a reason set with
		// setVPN_PAUSE applies to one disconnect call only.
		if("2G/3G/4G".equals(netType)){
			uploadOnce(EVENT_DISCONNECT_VPN, data);
		}
		setVPN_PAUSE("NET-CHANGED");
	}

	public String getVPN_PAUSE() {
		return VPN_PAUSE;
	}

	public void setVPN_PAUSE(String vPN_PAUSE) {
		VPN_PAUSE = vPN_PAUSE;
	}

	/**
	 * Default disconnect reason; uploadDisconnectVpn restores this value after each call.
	 */
	public String VPN_PAUSE = "NET-CHANGED";

	// 关闭VPN
	public void uploadCloseVpn(String address, String phoneNum, int ret) {
		// Close event with the same fields as connect except vpnRunEnv; ret is sent as vpnstatus.
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, EVENT_CLOSE_VPN);
			data.put(TIME, FlowPackageManager.getFlowPackageTime());
			String strNet = PhoneInfoTools.getNetWorkType(this.mContext);
			if (strNet == null) {
				strNet = "";
			}
			data.put(NETTYPE, strNet);
			data.put("sigalStrength", sp.getRetStrength());// 手机信号强度
			data.put(VERSION, Constant.SDK_VERSION);
			data.put(CPID, PhoneInfoTools.getSPID(this.mContext));
			data.put(APPID, PhoneInfoTools.getAPPID(this.mContext));
			data.put(VPNADDRESS, address);
			data.put(VPNUSER, getUsrName());
			data.put(PHONE, phoneNum);
			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			data.put(PHONE_SIGNAL_TYPE, tm.getPhoneType());// 获取手机的 状态
			data.put(SIM_STATE, tm.getSimState());// 。获取sim卡状态
			data.put(VPN_STATUS, ret);
		} catch (JSONException e) {
			RecordTrack.e("uploadCloseVpn " + e);
			return;
		}
		RecordTrack.e("=================uploadCloseVpn关闭VPN=================");
		RecordTrack.i(data.toString());
		uploadOnce(EVENT_CLOSE_VPN, data);
	}

	// 下载SO库
	public void downloadSoVpn(String phoneNum, boolean ret) {
		// Result of the native library download, sent as a boolean "result" alongside IMSI and
		// IMEI.
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, DOWNLOAD_SO_VPN);
			data.put(TIME, FlowPackageManager.getFlowPackageTime());
			String strNet = PhoneInfoTools.getNetWorkType(this.mContext);
			if (strNet == null) {
				strNet = "";
			}
			data.put(NETTYPE, strNet);
			data.put("sigalStrength", sp.getRetStrength());// 手机信号强度
			data.put(VERSION, Constant.SDK_VERSION);
			data.put(CPID, PhoneInfoTools.getSPID(this.mContext));
			data.put(APPID, PhoneInfoTools.getAPPID(this.mContext));
			data.put(IMSI, PhoneInfoTools.getIMSI(this.mContext));
			data.put(IMEI, PhoneInfoTools.getIMEI(this.mContext));
			data.put(PHONE, phoneNum);
			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			data.put(PHONE_SIGNAL_TYPE, tm.getPhoneType());// 获取手机的 状态
			data.put(SIM_STATE, tm.getSimState());// 。获取sim卡状态
			data.put("result", ret);
		} catch (JSONException e) {
			RecordTrack.e("downloadSoVpn " + e);
			return;
		}
		RecordTrack.e("=================downloadSoVpn下载SO库=================");
		RecordTrack.i(data.toString());
		uploadOnce(DOWNLOAD_SO_VPN, data);
	}

	public void vpnSoLoading(String phoneNum, String address, boolean ret) {
		// Result of the native library load; address is sent as sopath, not as the VPN address.
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, EVENT_VPN_SO_LOADING);
			data.put(TIME, FlowPackageManager.getFlowPackageTime());
			String strNet = PhoneInfoTools.getNetWorkType(this.mContext);
			if (strNet == null) {
				strNet = "";
			}
			data.put(NETTYPE, strNet);
			data.put("sigalStrength", sp.getRetStrength());// 手机信号强度
			data.put(VERSION, Constant.SDK_VERSION);
			data.put(CPID, PhoneInfoTools.getSPID(this.mContext));
			data.put(APPID, PhoneInfoTools.getAPPID(this.mContext));
			data.put(IMSI, PhoneInfoTools.getIMSI(this.mContext));
			data.put(IMEI, PhoneInfoTools.getIMEI(this.mContext));
			data.put(PHONE, phoneNum);
			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			data.put(PHONE_SIGNAL_TYPE, tm.getPhoneType());// 获取手机的 状态
			data.put(SIM_STATE, tm.getSimState());// 。获取sim卡状态

			data.put(SO_PATH, address);
			data.put("result", ret);
		} catch (JSONException e) {
			RecordTrack.e("vpnSoLoading " + e);
			return;
		}
		RecordTrack.e("=================vpnSoLoading加载SO库=================");
		RecordTrack.i(data.toString());
		uploadOnce(EVENT_VPN_SO_LOADING, data);
	}

	public void vpnOpentunError(String phoneNum, String resmsg) {
		// Tun failure event; unlike most events it omits signal strength, cpid and appid.
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, EVENT_VPN_OPEN_TUN);
			data.put(TIME, FlowPackageManager.getFlowPackageTime());
			String strNet = PhoneInfoTools.getNetWorkType(this.mContext);
			if (strNet == null) {
				strNet = "";
			}
			data.put(NETTYPE, strNet);
			data.put(VERSION, Constant.SDK_VERSION);
			data.put(PHONE, phoneNum);
			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			data.put(PHONE_SIGNAL_TYPE, tm.getPhoneType());// 获取手机的 状态
			data.put(SIM_STATE, tm.getSimState());// 。获取sim卡状态
			data.put(RESMSG, resmsg);
			data.put("result", "77777");// 表示开tun错误
		} catch (JSONException e) {
			RecordTrack.e("vpnOpentunError " + e);
			return;
		}
		RecordTrack.e("=================openvpn open tun=================");
		RecordTrack.i(data.toString());
		uploadOnce(EVENT_VPN_OPEN_TUN, data);
	}

	public void vpnTlsValidate(String phoneNum, boolean isOK) {
		// TLS validation event; isOK goes into resmsg as a boolean while result is a fixed code,
		// and it also omits version, signal strength, cpid and appid.
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, EVENT_TLS_VALIDATE);
			data.put(TIME, FlowPackageManager.getFlowPackageTime());
			String strNet = PhoneInfoTools.getNetWorkType(this.mContext);
			if (strNet == null) {
				strNet = "";
			}
			data.put(NETTYPE, strNet);
			data.put(PHONE, phoneNum);
			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			data.put(PHONE_SIGNAL_TYPE, tm.getPhoneType());// 获取手机的 状态
			data.put(SIM_STATE, tm.getSimState());// 。获取sim卡状态
			data.put(RESMSG, isOK);
			data.put("result", "77766");// 表示tls验证错误
		} catch (JSONException e) {
			RecordTrack.e("uploadvpnTlsError " + e);
			return;
		}
		RecordTrack.e("=================openvpn tls validate=================");
		RecordTrack.i(data.toString());
		uploadOnce(EVENT_TLS_VALIDATE, data);
	}

	public void uploadGetUserFlowInfo(String time, String phoneNum,
			String md5, String rescode, String resmsg, JSONArray array) {

		// Flow info query; time, code, message and the package array come from the caller, a null
		// code or message becomes "", no phone type or SIM state is added, and nothing is printed
		// before queueing.
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, EVENT_GET_USER_FLOW_INFO);
			data.put(TIME, time);
			String strNet = PhoneInfoTools.getNetWorkType(this.mContext);
			if (strNet == null) {
				strNet = "";
			}
			data.put(NETTYPE, strNet);
			data.put("sigalStrength", sp.getRetStrength());// 手机信号强度
			data.put(VERSION, Constant.SDK_VERSION);
			data.put(CPID, PhoneInfoTools.getSPID(this.mContext));
			data.put(APPID, PhoneInfoTools.getAPPID(this.mContext));
			data.put(PHONE, phoneNum);
			data.put(IMSI, PhoneInfoTools.getIMSI(this.mContext));
			data.put(IMEI, PhoneInfoTools.getIMEI(this.mContext));
			data.put(MD5, md5);

			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			data.put(RESCODE, rescode == null ? "" : rescode);
			data.put(RESMSG, resmsg == null ? "" : resmsg);
			data.put(LIST, array);

		} catch (JSONException e) {
			RecordTrack.d("uploadGetUserFlowInfo " + e);
			return;
		}
		uploadOnce(EVENT_GET_USER_FLOW_INFO, data);

	}

	public void uploadgetUserFlowBalance(String time, String phoneNum,
			String md5, FLowPackageRemainInfoBean flowPackageRemainInfoBean) {
		// Flow balance query; code and message come from the bean with nulls replaced by "".
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_NAME, EVENT_GET_USER_FLOW_BALANCE);
			data.put(TIME, time);
			String strNet = PhoneInfoTools.getNetWorkType(this.mContext);
			if (strNet == null) {
				strNet = "";
			}
			data.put(NETTYPE, strNet);
			data.put("sigalStrength", sp.getRetStrength());// 手机信号强度
			data.put(VERSION, Constant.SDK_VERSION);
			data.put(CPID, PhoneInfoTools.getSPID(this.mContext));
			data.put(APPID, PhoneInfoTools.getAPPID(this.mContext));
			data.put(PHONE, phoneNum);
			data.put(IMSI, PhoneInfoTools.getIMSI(this.mContext));
			data.put(IMEI, PhoneInfoTools.getIMEI(this.mContext));
			data.put(MD5, md5);
			data.put(CPU_TYPE, PhoneInfoTools.getCpuType());
			data.put(PHONE_MODEL, PhoneInfoTools.getPhoneModel());
			data.put(PHONE_SYSTEM_VERSION,
					PhoneInfoTools.getPhoneSystemVersion());
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			data.put(PHONE_SIGNAL_TYPE, tm.getPhoneType());// 获取手机的 状态
			data.put(SIM_STATE, tm.getSimState());// 。获取sim卡状态
			data.put(RESCODE, flowPackageRemainInfoBean.getRescode() == null ? "":flowPackageRemainInfoBean.getRescode());
			data.put(RESMSG, flowPackageRemainInfoBean.getResmsg()== null ? "":flowPackageRemainInfoBean.getResmsg());
			FLowPackageRemainInfoBeanSub sub= flowPackageRemainInfoBean.getfLowPackageRemainInfoBeanSub();
			if(sub!=null){
				data.put(FLOWALL, sub.getFlowAll());
				data.put(FLOWUSED, sub.getFlowUsed());
				// Remaining flow is derived from the two values just stored, read back with
				// optLong, which also parses numeric strings: flowAll "1024" and flowUsed "300"
				// give "724". A value that is not numeric reads as 0 in the subtraction.
				data.put(FLOWOVERPLUS, String.valueOf(data.optLong(FLOWALL) - data.optLong(FLOWUSED)));
			}else{
				// Without a sub bean all three flow keys are sent as empty strings, so the payload
				// keeps the same keys.
				data.put(FLOWALL, "");
				data.put(FLOWUSED, "");
				data.put(FLOWOVERPLUS, "");
			}
		} catch (JSONException e) {
			RecordTrack.d("uploadgetUserFlowBalance " + e);
			return;
		}
		uploadOnce(EVENT_GET_USER_FLOW_BALANCE, data);

	}

	// 上传异常
	public void uploadException(String str) {
		// The payload holds only the message under "exception"; because "exception" is the default
		// allow list, this is the only event uploaded when no list is stored.
		JSONObject data = new JSONObject();
		try {
			data.put(EVENT_EXCEPTION, str);
		} catch (JSONException e) {
			RecordTrack.e("uploadException " + e);
			return;
		}
		uploadOnce(EVENT_EXCEPTION, data);
	}

	/**
	 * Appends one line {"logtype":...,"logdata":...} to the app-private pendingLogs.txt, creating
	 * it if absent; returns false if opening, building or writing fails and true otherwise, and
	 * closes the stream in finally even after a failed write.
	 */
	private boolean writePendingLog(String aLogType, String aLogData) {
		String SUBTAG = "writePendingLog() ";

		synchronized (mLock) {
			// 打开文件用于追加
			FileOutputStream fos = null;
			try {
				fos = mContext.openFileOutput("pendingLogs.txt",
						Context.MODE_APPEND);
			} catch (Exception e) {
				Log.e(TAG, SUBTAG + "Context.openFileOutput() failed");
				return false;
			}

			try {
				// 写入一行日志
				// {"logtype":"xxxxxxxx","logdata":"yyyyyyyy"}
				JSONObject jo = null;
				try {
					jo = new JSONObject();
				} catch (Exception e) {
					Log.e(TAG, SUBTAG + "new JSONObject() failed");
					return false;
				}

				try {
					jo.put("logtype", aLogType);
				} catch (Exception e) {
					Log.e(TAG, SUBTAG + "JSONObject.put() failed");
					return false;
				}

				try {
					jo.put("logdata", aLogData);
				} catch (Exception e) {
					Log.e(TAG, SUBTAG + "JSONObject.put() failed");
					return false;
				}

				// The newline separates entries so uploadOnce can read them back with one readLine
				// each.
				String line = jo.toString() + '\n';
				byte[] bytes = line.getBytes();

				try {
					fos.write(bytes);
				} catch (Exception e) {
					Log.e(TAG, SUBTAG + "FileOutputStream.write() failed");
					return false;
				}
			} finally {
				// 关闭文件
				try {
					fos.close();
				} catch (Exception e) {
					Log.e(TAG, SUBTAG + "FileOutputStream.close() failed");
				}
			}

			return true;
		}
	}

	// 缓存日志，网络畅通时上传所有缓存的日志
	public void uploadOnce(String event, JSONObject json) {
		// Events missing from the allow list are dropped without being stored.
		List<String> anLogTypeList = getServerResponse();// 获取上传日志的列表
		if (anLogTypeList != null && anLogTypeList.size() != 0
				&& anLogTypeList.contains(event)) {
			String SUBTAG = "uploadOnce(" + event + ") ";
			// The event is stored before the network check, so when offline it stays in the file
			// and is sent by the next allowed event that finds a network.
			writePendingLog(event, json.toString());
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// 如果网络畅通,发送缓存的日志,否则直接返回不发送日志
			if (networkInfo == null || !networkInfo.isAvailable()) {
				Log.i(TAG, SUBTAG + "网络此刻不通，缓存日志");
				return;
			}
			// Entries are collected under the lock and sent after it is released, so a LogResult
			// callback that appends again does not wait for the read.
			List<String> anLogTypeList2 = new ArrayList<String>();
			List<String> anLogDataList2 = new ArrayList<String>();
			synchronized (mLock) {
				// 打开文件用于读取
				FileInputStream fis = null;
				InputStreamReader isr = null;
				BufferedReader br = null;
				try {
					try {
						// If pendingLogs.txt cannot be opened, for example because no line was
						// ever written, nothing is sent on this call.
						fis = mContext.openFileInput("pendingLogs.txt");
					} catch (Exception e) {
						Log.e(TAG, SUBTAG + "new FileInputStream() failed");
						return;
					}
					try {
						isr = new InputStreamReader(fis, "utf-8");
					} catch (Exception e) {
						Log.e(TAG, SUBTAG + "new InputStreamReader() failed");
						return;
					}
					try {
						br = new BufferedReader(isr, 8192);
					} catch (Exception e) {
						Log.e(TAG, SUBTAG + "new BufferedReader() failed");
						return;
					}
					while (true) {
						String line = null;
						try {
							line = br.readLine();
							if (line == null) {
								break;
							}
						} catch (Exception e) {
							Log.e(TAG, SUBTAG + "BufferedReader.readLine() failed");
							continue;
						}
						// Lines that are not JSON or lack logtype or logdata are skipped; since
						// the file is deleted afterwards, they are not kept.
						JSONObject jo = null;
						try {
							jo = new JSONObject(line);
						} catch (Exception e) {
							Log.e(TAG, SUBTAG + "new JSONObject() failed");
							continue;
						}
						String logType = null;
						try {
							logType = jo.getString("logtype");
						} catch (Exception e) {
							Log.e(TAG, SUBTAG + "JSONObject.getString() failed");
							continue;
						}
						String logData = null;
						try {
							logData = jo.getString("logdata");
						} catch (Exception e) {
							Log.e(TAG, SUBTAG + "JSONObject.getString() failed");
							continue;
						}

						anLogTypeList2.add(logType);
						anLogDataList2.add(logData);
					}
				} finally {
					// 关闭文件
					try {
						// Readers are closed and the file is deleted in finally, so after this
						// block the read entries exist only in the two lists.
						if (br != null) {
							br.close();
						}
					} catch (Exception e) {
						Log.e(TAG, SUBTAG + "BufferedReader.close() failed");
					}

					try {
						if (isr != null) {
							isr.close();
						}
					} catch (Exception e) {
						Log.e(TAG, SUBTAG + "InputStreamReader.close() failed");
					}

					try {
						if (fis != null) {
							fis.close();
						}
					} catch (Exception e) {
						Log.e(TAG, SUBTAG + "FileInputStream.close() failed");
					}

					// 删除文件
					mContext.deleteFile("pendingLogs.txt");
				}
			}

			// Each entry is passed to LogAgent with the flag false and its own LogResult, which
			// holds the parsed data and decides whether to store it again.
			for (int i = 0; i < anLogTypeList2.size(); ++i) {
				String logType = "";
				JSONObject logData = null;
				try {
					logType = anLogTypeList2.get(i);
					logData = new JSONObject(anLogDataList2.get(i));
					mLogAgent.onEvent(logType, anLogDataList2.get(i), false,
							new LogResult(this, mContext, logType, logData));
				} catch (Exception e) {
					Log.e(TAG, SUBTAG + "new JSONObject() failed");
					return;
				}
			}
		} else {
			Log.e(TAG, "当前日志" + event + "不存在于服务器返回列表，直接返回，不上传日志内容");
		}

	}

	// 上传版本更新
	public void uploadUpdate() {
	}

	/**
	 * One callback per sent entry; it keeps the entry type and parsed data so a failed upload can
	 * be written back to pendingLogs.txt.
	 */
	private class LogResult implements LogResultListener {
		private static final String TAG = "LogResult";
		private Context mContext;
		private LogAgentEvent mLogAgentEvent;
		private String mLogType;
		private JSONObject mLogData;

		public LogResult(LogAgentEvent logAgentEvent, Context aContext,
				String aLogType, JSONObject aLogData) {
			mLogAgentEvent = logAgentEvent;
			mContext = aContext;
			mLogType = aLogType;
			mLogData = aLogData;
		}

		@Override
		public void onLogResult(boolean aResult) {
			String SUBTAG = "onLogResult() ";

			// With no active network the failed entry is appended unchanged and retried on a later
			// send. With a network, the failure is treated as not network related: the first time,
			// the entry gains a "doNotUpload" field and is appended; the second time, it is
			// dropped. The field is stored in the saved data, so it is also part of the payload on
			// the retry.
			if (!aResult) {
				Log.e(TAG, SUBTAG + "上传日志失败");
				Log.d(TAG, SUBTAG + "日志详情：" + mLogType + " - "
						+ withoutPassword(mLogData));
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable()) {
					Log.e(TAG, SUBTAG + "非网络不通导致上传失败");
					// 没有doNotUpload标记的，才需要添加标记并写入pending列表
					if (mLogData.has("doNotUpload")) {
						Log.e(TAG, SUBTAG + "日志已有doNotUpload标记，无需再次重传");
						return;
					} else {
						Log.e(TAG, SUBTAG + "为日志添加doNotUpload标记");
						try {
							mLogData.put("doNotUpload", 1);
						} catch (Exception e) {
							Log.e(TAG, SUBTAG + "JSONObject.put() failed");
							return;
						}
					}
				}

				mLogAgentEvent.writePendingLog(mLogType,
						mLogData.toString());
			} else {
				// Success only prints; the entry is already gone from the file.
				Log.i(TAG, SUBTAG + "上传日志成功");
				Log.d(TAG, SUBTAG + "日志详情：" + mLogType + " - "
						+ withoutPassword(mLogData));
			}
		}
	}
}
