/*
 * Passes host commands and activity lifecycle events on to analytics and promotion reporting
 * libraries. sendCommand handles op 5 by uninitializing the promotion SDK and op 3 by reporting
 * the JSON's data string under a fixed recharge event name. onLifeCycle hands the AppsFlyer device
 * id to the report manager on Create and notifies the reporting utility on Resume, Pause and
 * Destroy.
 */
package com.velverel.plugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.ixvotec.internalpush.CMPPromotion;
import com.ixvotec.internalpush.IxvoTecSDK;
import com.ixvotec.kinfoc.report.KInfocReportManager;
import com.ixvotec.kinfoc.report.UnityInfocUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginInfoc implements InterfacePlugin {
	//对插件中的SEND来判断做出改变
	public void sendCommand(int code, int op, JSONObject json) {
		if(op == 5){
			IxvoTecSDK.unInit();
		}else if (op == 3){  //声明sdk上报数据
			reportData(json);
		}
	}

	/**
	 * A missing data key is logged and nothing is reported.
	 */
	private void reportData(JSONObject json) {
		try {
			String arg1 = json.getString("data");
			String val = "warofsummoners_recharge";  //事件名
			CMPPromotion.reportData(val,arg1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onLifeCycle(ActivityLifeCycle type, Bundle data) {
		switch (type) {
		case Create:
			//初始化上报事件
			String appsflyerDeviceId = AppsFlyerLib.getInstance().getAppsFlyerUID(PluginUtils.getInstance().getMainActivity());//上报appsflyer的id
			// Only a non-null id is passed on; the id is logged either way.
			if (appsflyerDeviceId != null) {
				KInfocReportManager.setAppsflyerDeviceId(appsflyerDeviceId);
			}
			Log.e("PluginInfoc","appsFlyerId:"+appsflyerDeviceId);
			break;
		case Resume:
			UnityInfocUtil.onResume();
			break;
		case Pause:
			UnityInfocUtil.onPause();
			break;

		case Destroy:
			UnityInfocUtil.onGameExit();
			break;
		default:
			break;
		}

	}

	public void setDebugMode(boolean flag) {
		
	}

	public void changeConfigs(JSONObject json) {
		
	}

	public int getPluginFunc() {
		return 40;
	}

	public String getPluginInfo() {
		return "PluginInfoc";
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

}
