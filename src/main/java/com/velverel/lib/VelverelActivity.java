/*
 * Hosts the Cocos2d-x game and exposes static entry points that act on the single live instance
 * held in me. These cover URLs, web views, clipboard, email, alerts, local notifications, network
 * state and device info. onCreate reads channel.txt from assets and fills the shared mDeviceInfo
 * JSON. Each onResume then runs the phone-state permission check, which adds deviceId once an id
 * is resolved, so getDeviceInfo returns the full set only after the first resume. Lifecycle
 * events, activity results and saved state are forwarded to the PluginUtils singleton. Local
 * notifications are stored in SharedPreferences as a time-sorted list, with one alarm armed for
 * the earliest entry.
 */
package com.velverel.lib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.velverel.plugin.InterfacePlugin;
import com.velverel.plugin.PluginUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelverelActivity extends Cocos2dxActivity implements DialogInterface.OnClickListener{
	
	/**
	 * Shared by the overlay-settings launch in requestAlertWindowPermission and the matching
	 * branch in onActivityResult.
	 */
	private static final int REQUEST_CODE = 1;
	/**
	 * Set only by readChannelInfo; while it is null, no obbCheck key is added to the device info.
	 */
	private static String mObbCheck;

	/**
	 * The instance the static methods act on. It is set by onCreate only while it is null and
	 * cleared in onDestroy. Every static method that uses it returns early while it is null.
	 */
	private static VelverelActivity me = null;
	
	private static int notifyNum;
	private static int deleteNum;
	/**
	 * Set once the phone-state request is refused. It is per instance, so a newly created activity
	 * asks again.
	 */
	private boolean mPhoneStateDenied = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("VelverelActivity", "onCreate");
		super.onCreate(savedInstanceState);
		
		// Keeps the first instance; an instance created while another is live does not replace it.
		if(me == null) me = this;
		// Keeps the display on while this window is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The country code is used both on its own and in the language tag, e.g. language "en"
		// with country "US" gives "en_US".
		String l = Locale.getDefault().getCountry();
		
		// Must run before the JSON is filled, because loginType, scriptVersion and obbCheck come
		// from channel.txt.
		readChannelInfo();

        PackageManager pm = this.getApplicationContext().getPackageManager();
        ApplicationInfo ai = this.getApplicationInfo();
        
        try {
        	mDeviceInfo.put("platform", "android");
			mDeviceInfo.put("country", l);
			mDeviceInfo.put("language", Locale.getDefault().getLanguage() + "_" + l);
			mDeviceInfo.put("model", android.os.Build.MODEL);
			// Stored as the numeric SDK level, not a release name.
			mDeviceInfo.put("version", android.os.Build.VERSION.SDK_INT);
			mDeviceInfo.put("name", pm.getApplicationLabel(ai).toString());
			mDeviceInfo.put("channel", getPackageName());
			mDeviceInfo.put("loginType", mLoginCode);
            mDeviceInfo.put("scriptVersion", mScriptVersion);
            if(mObbCheck != null){
				mDeviceInfo.put("obbCheck", mObbCheck);
			}

        } catch (JSONException e) {
			e.printStackTrace();
		}
        
        Log.e("mDeviceInfo", mDeviceInfo.toString());
        // Plugins receive the activity, the GL surface view and the saved state.
        PluginUtils.getInstance().onCreate(this, Cocos2dxGLSurfaceView.getInstance(), savedInstanceState);
	}
	
	/**
	 * Resolves a device id and stores it through getDeviceInfoMethod. The fallback order is the
	 * telephony id, then StaticUtil.getDeviceId, then a UUID inside getDeviceInfoMethod.
	 */
	private void checkPermission(String[] permissionName, int[] permissionId){
		Log.e("checkPermission", "permission check");
		String permission = Manifest.permission.READ_PHONE_STATE;
		// The request is made only on M and later, and only when the permission is not granted.
		// The request code must match the case in both callbacks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(VelverelActivity.this, permission) != PackageManager.PERMISSION_GRANTED){
			// After a denial the fallback id stays, and the user is not asked again on each resume.
			if (mPhoneStateDenied) return;
			// The callback cases below are matched by request code; only READ_PHONE_STATE_CODE
			// does anything.
			StaticUtil.requestPermission(VelverelActivity.this, permissionName, StaticUtil.READ_PHONE_STATE_CODE, new StaticUtil.ZbPermissionCallback() {

				@Override
				public void permissionSuccess(int requestCode) {
					switch (requestCode) {
					case StaticUtil.READ_PHONE_STATE_CODE:
			            ActivityCompat.checkSelfPermission(VelverelActivity.this, Manifest.permission.READ_PHONE_STATE);
			            // Falls back to StaticUtil's id when the telephony service gives no id.
			            String deviceID =
			                    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			            if(deviceID == null) {
			                deviceID = StaticUtil.getDeviceId(VelverelActivity.this);
			            }
			            getDeviceInfoMethod(deviceID);
			    		Log.e("BdCoz2Activity", "permission Success");
						break;
					default:
						break;
					}
					
				}
				@Override
				public void permissionFail(int requestCode) {
					switch (requestCode) {
					case StaticUtil.READ_PHONE_STATE_CODE:
						// Set before the fallback so later resumes return early instead of asking
						// again.
						mPhoneStateDenied = true;
						String deviceID = StaticUtil.getDeviceId(VelverelActivity.this);
						getDeviceInfoMethod(deviceID);
			    		Log.e("BdCoz2Activity", "permission Fail");
						break;
					default:
						break;
					}
				}
			});
		}else{
			// Reached below M or when the permission is already granted, so the id is read without
			// a request.
			String deviceID = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if(deviceID == null) {
				deviceID = StaticUtil.getDeviceId(this);
			}
			getDeviceInfoMethod(deviceID);
		}
	}

    /**
     * Static, so it outlives any one activity; repeated puts overwrite the same keys instead of
     * adding duplicates.
     */
    private static JSONObject mDeviceInfo = new JSONObject();
    private static String mDeviceId;
    
    /**
     * A null id is replaced by StaticUtil.getUUID before the id is saved in mDeviceId and under
     * the deviceId key.
     */
    private void getDeviceInfoMethod(String deviceID){
		if(deviceID == null) {
			deviceID = StaticUtil.getUUID(this);
		}
		mDeviceId = deviceID;

    	long memSize = Runtime.getRuntime().maxMemory();
		int memType;
		if (memSize < Integer.MAX_VALUE) {
			memType = -1;
		}else if (memSize == Integer.MAX_VALUE) memType = 0;
		else{
			memType = 1;
		}
    	
        PackageManager pm = this.getApplicationContext().getPackageManager();
        ApplicationInfo ai = this.getApplicationInfo();
        
        Log.e("VelverelActivity", "onCreate");
        
		try {
			mDeviceInfo.put("deviceId", mDeviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Log.e("mDeviceInfo", mDeviceInfo.toString());
    }
    
    /**
     * Null until the first permission check resolves an id.
     */
    public static String getDeviceId_2() {
    	return mDeviceId;
    }
    
    /**
     * Returns a string snapshot of the shared JSON; deviceId appears only after a check has run.
     */
    public static String getDeviceInfo() {
    	Log.e("VelverelActivity", "getDeviceInfo");
    	return mDeviceInfo.toString();
    }

    /**
     * These defaults stay when channel.txt is missing or has no matching line.
     */
    private static int mLoginCode = 0;
    private static int mScriptVersion = 0;

    /**
     * Parses key:value lines, e.g. "loginType:2" sets mLoginCode to 2. Unknown keys are ignored.
     * An exception, such as a missing file, a non-numeric value, or a matching key with no colon,
     * stops reading and keeps the values parsed so far.
     */
    public void readChannelInfo() {
        InputStream is;
        try {
            is = getResources().getAssets().open("channel.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String str;
            while ((str = br.readLine()) != null) {
                Log.e("channel", str);
                String[] pair = str.split(":");
                if ("loginType".equals(pair[0])) {
                    mLoginCode = Integer.parseInt(pair[1]);
                    Log.e("channel", pair[0] + " " + Integer.parseInt(pair[1]));
                }
				if ("scriptVersion".equals(pair[0])) {
					mScriptVersion = Integer.parseInt(pair[1]);
					Log.e("channel", pair[0] + " " + Integer.parseInt(pair[1]));
				}
				if("obbCheck".equals(pair[0])){
					mObbCheck = pair[1];
					Log.e("channel", pair[0] + " " + pair[1]);
				}
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Cleared before teardown, so static calls return early from now on.
        me = null;

        super.onDestroy();
        PluginUtils.getInstance().onLifeCycle(InterfacePlugin.ActivityLifeCycle.Destroy, null);
    }

    @Override
    protected void onResume() {
    	
    	Log.e("VelverelActivity", "onResume");
        super.onResume();
        
        PluginUtils.getInstance().onLifeCycle(InterfacePlugin.ActivityLifeCycle.Resume, null);
		
		// Runs on every resume, so the permission check and device id lookup repeat after each
		// return to the foreground, unless the user has denied the permission.
		checkPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 
				new int[]{ StaticUtil.READ_PHONE_STATE_CODE, StaticUtil.GET_ACCOUNTS_CODE,
						StaticUtil.ACCESS_COARSE_LOCATION_CODE, StaticUtil.ACCESS_FINE_LOCATION_CODE,
						StaticUtil.WRITE_SETTINGS_CODE, StaticUtil.WRITE_EXTERNAL_STORAGE_CODE});
    }

    @Override
    protected void onPause() {
    	
    	Log.e("VelverelActivity", "onPause");
        super.onPause();
        
        PluginUtils.getInstance().onLifeCycle(InterfacePlugin.ActivityLifeCycle.Pause, null);
    }
    
    @Override
	protected void onStop() {
		
		Log.e("VelverelActivity", "onStop");
		super.onStop();
		
		PluginUtils.getInstance().onLifeCycle(InterfacePlugin.ActivityLifeCycle.Stop, null);
	}
    
    @Override
	protected void onStart() {

		Log.e("VelverelActivity", "onStart");
		super.onStart();
		
		PluginUtils.getInstance().onLifeCycle(InterfacePlugin.ActivityLifeCycle.Start, null);
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PluginUtils.getInstance().onLifeCycle(InterfacePlugin.ActivityLifeCycle.Save, outState);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
		// Supplies the game's own surface view subclass for Cocos2dxActivity to use.
		return new LuaGLSurfaceView(this);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A plugin that consumes the result stops all further handling, including the super call.
    	if(PluginUtils.getInstance().onActivityResult(requestCode, resultCode, data)) {
    		return;
    	}

		super.onActivityResult(requestCode, resultCode, data);

		// Result of the overlay settings screen; it is only logged, and only when the permission
		// was granted.
		if(requestCode == REQUEST_CODE) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (Settings.canDrawOverlays(this)) {
					Log.i("onActivityResult", "onActivityResult granted");
				}
			}
		}
    	
    }
    
  //check permission granted
    private boolean commonROMPermissionCheck(Context context){   
        // Starts true, so below M, or if the reflective call fails, the check reports granted.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);  
                result = (Boolean) canDrawOverlays.invoke(null, context);
			} catch (Exception e) {
				Log.e("checkPermission", Log.getStackTraceString(e));
            }  
        }  
        return result;  
    }
  //open permission setting
  	private void requestAlertWindowPermission() {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		// A package: URI opens the settings page for this app only.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivityForResult(intent, REQUEST_CODE);
	}
    /////////////////////////////////////////////////////////////////////////////////////////////// 
    public static void openURL(String str_url) {
        if (me == null) return;
        // The literal "notification" is treated as no URL.
        if (str_url.equals("notification")) return;

        PackageManager pm = me.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);

        // Facebook profile pages open in the Facebook app when it is installed
        if (str_url.contains("https://www.facebook.com/profile.php?id=")) {
        	i.setData(Uri.parse("fb://page/" + str_url.split("=")[1]));
        	List<ResolveInfo> listInfo =
	                pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
	        // Falls back to the web URL when no app handles the fb scheme.
	        if (listInfo.size() == 0) {
	        	i.setData(Uri.parse(str_url));
	        }
        } else {
        	i.setData(Uri.parse(str_url));
        }
        
        // Checks the final intent; if no activity handles it, nothing is opened.
        List<ResolveInfo> listInfo =
                pm.queryIntentActivities(i, 0);
        if (listInfo.size() == 0) {
            return;
        }

        try {
            me.startActivity(i);
        } catch (Exception e) {
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////// 
	//展示内嵌页面
	public static void showWebView(final String title, final String url, final String backUrl) {
		if (me == null) return;
		
		// Posted to the UI thread, where views must be created.
		me.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new CSWebView(me, title, url, backUrl).show();
			}
		});
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void pasteBoardString(final String content) {
		if (me == null) return;
		me.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi") @Override
			public void run() {
				// ClipData and the content ClipboardManager need Honeycomb; older versions use the
				// text clipboard.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		        	android.content.ClipData clip = android.content.ClipData.newPlainText("label", content);

		        	android.content.ClipboardManager clipboard =
		                    (android.content.ClipboardManager) me.getSystemService(Context.CLIPBOARD_SERVICE);
		            
		        	clipboard.setPrimaryClip(clip);
		        } else {
		        	android.text.ClipboardManager clipboard =
		                    (android.text.ClipboardManager) me.getSystemService(Context.CLIPBOARD_SERVICE);
		            clipboard.setText(content);
		        }
			}
		});
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void sendEmail(String to, String subject, String body) {
		if (me == null) return;
		// ACTION_SENDTO with a mailto: URI targets mail apps only.
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(Uri.parse("mailto:" + to));
	    i.putExtra(Intent.EXTRA_SUBJECT, subject);
	    i.putExtra(Intent.EXTRA_TEXT, body);
	    me.startActivity(i);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	static public void postNotification(int time, String message) {
		if (me == null) return;
		
		SharedPreferences settings =
				me.getSharedPreferences("local_notification.xml", Context.MODE_PRIVATE);

		// 现有列表是降序
		int n = settings.getInt("n", 0);
		// time is in seconds. The 1000L factor makes the product a long, so large delays do not
		// overflow int.
		long when = System.currentTimeMillis() + time * 1000L;
		long next;
		int insert_pos;

		// 在列表中找对应插入点
		for (insert_pos = 0; insert_pos < n ; ++ insert_pos) {
			String content = settings.getString("n" + insert_pos, null);
			// A missing or malformed entry aborts the whole post, and nothing is saved.
			if (content == null || content.length() < 10) return;

			next = Long.parseLong(content.split("\t")[0]);

			// 直到找到一个 next < when 的第一个点
			if (next < when) break;
		}

		SharedPreferences.Editor ed = settings.edit();
		// 从后面往中间
		for (int i = n - 1 ; i >= insert_pos; -- i) {
			String content = settings.getString("n" + i, null);
			ed.putString("n" + (i + 1), content);
		}
		// 写入插入点
		ed.putString("n" + insert_pos, when + "\t" + message);
		// 总数+1
		ed.putInt("n", n + 1);
		// 记录当前类
		ed.putString("localClass", me.getClass().getName());
		// commit writes synchronously, so the list is stored before the alarm is armed.
		ed.commit();

		// 如果最早的一条变了,则调用系统alarming
		if (insert_pos == n) {
			AlarmManager am = (AlarmManager) me.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(me, LocalNotificationReceiver.class);
			i.setAction("lib.action.notify");	// 添加区别
			i.putExtra("content", message);
			i.putExtra("when", when);
			i.putExtra("class", me.getClass().getName());
			i.putExtra("num", 0);

			try {
				PackageManager pm = me.getApplicationContext().getPackageManager();
		        ApplicationInfo ai = pm.getApplicationInfo(me.getPackageName(), 0);
		        i.putExtra("title", (String) pm.getApplicationLabel(ai));
		        i.putExtra("icon", ai.icon);
			} catch (PackageManager.NameNotFoundException e) {
			}
			// Request code 0, the same action and the same receiver as in clearLocalNotification.
			// Both build an equal PendingIntent, so cancel there matches this alarm.
			PendingIntent pending = PendingIntent.getBroadcast(me, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

			// Cancelling first replaces any previously armed alarm, so only one is pending.
			am.cancel(pending);
			am.set(AlarmManager.RTC_WAKEUP, when, pending);
		}
	}
	
	/**
	 * Cancels the pending alarm, removes every notification this app shows, and deletes the stored
	 * list. The localClass key is left in place.
	 */
	static public void clearLocalNotification() {
		if (me == null) return;

		AlarmManager am = (AlarmManager) me.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(me, LocalNotificationReceiver.class);
		i.setAction("lib.action.notify");	// 添加区别
		am.cancel(PendingIntent.getBroadcast(me, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
		
		// 清除已存在的
		NotificationManager nm=(NotificationManager)me.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		// 清除本地数据
		SharedPreferences settings =
                me.getSharedPreferences("local_notification.xml", Context.MODE_PRIVATE);

		int n = settings.getInt("n", 0);
		SharedPreferences.Editor ed = settings.edit();
		// 逐条删除
		for (int k = 0 ; k < n; ++ k) {
			ed.remove("n" + k);
		}

		ed.remove("n");
		ed.commit();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	static public int checkNetworkState() {
		// Returns 0 for no network (or no activity), 1 for mobile, 2 for Wi-Fi and 3 for any other type.
		if (me == null) return 0;
		ConnectivityManager cm = (ConnectivityManager) me.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null)
		{
			switch(activeNetInfo.getType()){
			case ConnectivityManager.TYPE_MOBILE:
				return 1;
			case ConnectivityManager.TYPE_WIFI:
				return 2;
			default:
				return 3;
			}
		} else {
			return 0;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static native void sendEvent(int type, int id, String strMsg);
	/**
	 * Native callback that receives the dialog's which value from onClick.
	 */
	public static native void alertCallback(int id);
	
	static public void showAlert(String title, String message, int backType,
			String backText, int forwardType, String forwardText)
	{
		if (me == null) return;
		new CSAlertView(me, title, message, backType, backText, forwardType, forwardText);
	}

	@Override
	public void onClick(android.content.DialogInterface dialog, final int which) {
		// Runs the native callback on the GL thread. which is the item index for list dialogs, or
		// a negative DialogInterface.BUTTON_* constant for buttons, e.g. -1 for positive.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				alertCallback(which);
			}
		});
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	//按JSON配置显示对话框
	public static void showAlertJson(String JsonStr) {
		if (me == null) return;
		
		try {
			// Expects an object such as {"title":"T","msg":"M","buttons":["OK","Cancel"]}; missing
			// required keys throw JSONException and no dialog is shown.
			final JSONObject jo = new JSONObject(JsonStr);
			final String title = jo.getString("title");
			
			// When list is present it is used and msg is not read; msg is required only without
			// list.
			final JSONArray list = jo.has("list") ? jo.getJSONArray("list") : null;
			final String message = !jo.has("list") ? jo.getString("msg") : null;
			
			// buttons must hold at least one entry, or getString(0) below throws and no dialog is
			// shown.
			JSONArray buttons = jo.getJSONArray("buttons");
			
			// The builder is filled on the calling thread; only create and show run on the UI
			// thread.
			final AlertDialog.Builder ab = new AlertDialog.Builder(me);
			ab.setTitle(title);
			if (list != null) {
				int l = list.length();
				List<String> listStr = new ArrayList<String>();
				for (int i = 0; i < l; ++ i) {
					listStr.add(list.getString(i));
				}
				// The activity is the click listener, so item taps reach onClick and then
				// alertCallback.
				ab.setItems(listStr.toArray(new String[0]), me);
			} else {
				ab.setMessage(message);
			}
			
			// Entries 0, 1 and 2 map to the positive, negative and neutral buttons; extra entries
			// are ignored.
			ab.setPositiveButton(buttons.getString(0), me);
			if (buttons.length() > 1) ab.setNegativeButton(buttons.getString(1), me);
			if (buttons.length() > 2) ab.setNeutralButton(buttons.getString(2), me);
			
			me.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog ad = ab.create();
					ad.setCancelable(false);
					ad.setCanceledOnTouchOutside(false);
					ad.show();
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes results to StaticUtil, matching the StaticUtil.requestPermission call in
		// checkPermission.
		StaticUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
}
