/*
 * Offers static helpers for a device identifier and for runtime permission requests. getDeviceId
 * prefers ANDROID_ID and falls back to a random "UU"-prefixed UUID kept in device_uuid.xml.
 * getUUID always uses that stored UUID, under the same key, so both return the same fallback
 * value. requestPermission stores a callback in one static slot, and onRequestPermissionsResult
 * takes it out and reports grant or denial together with the request code.
 */
package com.velverel.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.UUID;

public class StaticUtil {
	/**
	 * Request codes that callers pass to requestPermission; the result method passes them back
	 * unchanged to the callback.
	 */
	public static final int READ_PHONE_STATE_CODE = 10;
	public static final int WRITE_EXTERNAL_STORAGE_CODE = 20;
	public static final int GET_ACCOUNTS_CODE = 30;
	public static final int ACCESS_COARSE_LOCATION_CODE = 40;
	public static final int ACCESS_FINE_LOCATION_CODE = 50;
	public static final int WRITE_SETTINGS_CODE = 60;

	private static String deviceId = null;
	private static boolean storaged = false;
	private static ZbPermissionCallback zbPermissionCallback;

	public static String getDeviceId(Context context) {
		try{
			String did = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.e("mDeviceInfo", "deviceId" + did);
			// A null ANDROID_ID, or one equal to the single fixed value checked here, falls back
			// to the stored UUID.
			if (did == null || "9774d56d682e549c".equals(did)) {
				// can not get DID, use UUID
				SharedPreferences sharedPefsData = context.getSharedPreferences("device_uuid.xml", Context.MODE_PRIVATE);
				did = sharedPefsData.getString("uuid", null);
				if (did == null) {
					// Generated only once; later calls read the stored value, and getUUID returns
					// this same string.
					did = "UU" + UUID.randomUUID().toString();
					SharedPreferences.Editor editor = sharedPefsData.edit();
					editor.putString("uuid", did);
					editor.commit();
				}
			}

			return did;
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * Ignores ANDROID_ID entirely and overwrites the static deviceId and storaged fields on each
	 * call. The "uuid_ext" flag is read and written back unchanged.
	 */
	public static String getUUID(Context context){
		SharedPreferences sharedPefsData = context.getSharedPreferences("device_uuid.xml", Context.MODE_PRIVATE);
		deviceId = sharedPefsData.getString("uuid", null);
		storaged = sharedPefsData.getBoolean("uuid_ext", false);
		Environment.getExternalStorageState();
		
		if(deviceId==null){
			if(deviceId==null) deviceId = "UU"+UUID.randomUUID().toString();
			SharedPreferences.Editor editor = sharedPefsData.edit();
			editor.putString("uuid", deviceId);
			editor.putBoolean("uuid_ext", storaged);
			editor.commit();
		}
		
		return deviceId;
	}
	
	/**
	 * Sets the static flag and writes "uuid_ext" as true into the given preferences.
	 */
	private static void storeDeviceId(SharedPreferences sharedPefsData){
		storaged = true;
		if(storaged){
			SharedPreferences.Editor editor = sharedPefsData.edit();
			editor.putBoolean("uuid_ext", true);
			editor.commit();
		}
	}

	/**
	 * activity 申请权限
	 *
	 * @param activity
	 * @param permissions 权限列表
	 * @param requestCode 权限code
	 */
	public static void requestPermission(Activity activity, String[] permissions, int requestCode,ZbPermissionCallback callback) {
		// There is a single static callback slot. Passing null keeps the previous callback, and
		// each new one replaces it, so results go to the most recent caller. A result releases it.
		if(callback!=null){
			zbPermissionCallback = callback;
		}
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
		Log.e("BdCoz2Activity", "requestPermission");
	}

	public static void onRequestPermissionsResult(Activity activity,int requestCode,
										   String[] permissions, int[] grantResults){
		// The slot is cleared before dispatch, so a callback that calls requestPermission again
		// can register a new callback.
		ZbPermissionCallback callback = zbPermissionCallback;
		zbPermissionCallback = null;
		// Only the first grant result counts. With two permissions where the first is granted and
		// the second denied, permissionSuccess is called. A null or empty result array counts as
		// denial.
		if (grantResults != null && grantResults.length >= 1
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Permission Granted
			if (callback != null) {
				callback.permissionSuccess(requestCode);
			}
		} else {
			// Permission Denied
			if (callback != null) {
				callback.permissionFail(requestCode);
			}
		}
	}

	/**
	 * 权限回调
	 */
	public interface ZbPermissionCallback{

		void permissionSuccess(int code);
		void  permissionFail(int code);
	}
}
