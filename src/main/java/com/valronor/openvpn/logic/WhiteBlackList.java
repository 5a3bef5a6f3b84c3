/*
 * Asks FlowPackageManager for the white-list record of one phone number and turns its open flag
 * into a "true" or "false" string. Both requests use the context, number and ShareSP set in the
 * constructor: one stores the string through ShareSP, the other broadcasts it with the result
 * code. Any result other than SUCCESS counts as "true".
 */
package com.valronor.openvpn.logic;

import android.content.Context;
import android.content.Intent;

import com.valronor.constant.Constant;
import com.valronor.flowpackage.FlowPackageManager;
import com.valronor.intf.IflowPackageInf;
import com.valronor.mode.FlowPackageWhiteList;
import com.valronor.openvpn.tool.ShareSP;

public class WhiteBlackList {
	private Context mContext = null;
	private String phoneNumber = null;
	private ShareSP msp = null;

	public WhiteBlackList(Context c , String number){
		mContext = c;
		phoneNumber = number;
		msp = new ShareSP(c);
	}

	public void requestListFlag(){
		FlowPackageManager.requestWhiteList(mContext, phoneNumber, new IflowPackageInf<FlowPackageWhiteList>() {

			@Override
			public void onResult(int resultId, boolean hasData, FlowPackageWhiteList data) {
				if(resultId==FlowPackageManager.FlowPackageListener.SUCCESS){
					// Only an open flag of exactly "0" gives "false"; any other value, including
					// null, gives "true".
					if("0".equals(data.getOpenFlg())){
						msp.setWhiteFlag("false");
					}else{
						msp.setWhiteFlag("true");
					}
				}else{
					msp.setWhiteFlag("true");
				}
			}
		});
	}
	
	public void requestWhiteListFlagForClient(){
		FlowPackageManager.requestWhiteList(mContext, phoneNumber, new IflowPackageInf<FlowPackageWhiteList>() {

			@Override
			public void onResult(int resultId, boolean hasData, FlowPackageWhiteList data) {
				// Stays "true" unless the request succeeds and the flag is "0".
				String flag="true";
				if(resultId==FlowPackageManager.FlowPackageListener.SUCCESS){
					if("0".equals(data.getOpenFlg())){
						flag="false";
					}
				}
				Intent intent = new Intent();
				// Receivers must build the same package-name-prefixed action string to match this
				// broadcast.
				intent.setAction(mContext.getPackageName()+Constant.VPN_BROADCAST_STATUS.GET_WHITE_LIST_FLAG);
				intent.putExtra(Constant.VPN_BROADCAST_STATUS.EXTRA_FLOW_RESULT, resultId);
				intent.putExtra(Constant.VPN_BROADCAST_STATUS.IS_WHITE_LIST_FLAG, flag);
				mContext.sendBroadcast(intent);
			}
		});

	}
	
}
