/*
 * Static helpers that gather app and device details and hand them to native code. init stores the
 * activity, reads the versionName and then builds the extension JSON and the unique id. The get
 * methods only forward these cached values through the native onSet callbacks, so calling them
 * before init passes null. The class also resolves a login URL from string resources, performs a
 * plain HTTP GET that returns the body or null, and checks whether the CPU supports ARMv7.
 */
package com.rendarex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.snowfish.cn.ganga.base.IUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class AppVersion {
	public final static String TAG = "app_version";
	static public Activity sContext = null;

	public static String sVersion = null;
	public static String sUniqueId = null;
	public static String sExt = null;
	public static String sChannel = null;
	
	public static void init(Activity activity) {
		sContext = activity;
		
		// If the package lookup fails, sVersion stays null, and version_name in sExt later reads
		// "null".
		try {
			PackageManager pm = sContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(sContext.getPackageName(), 0);
			sVersion = pi.versionName;
			Log.i(TAG, sVersion);
		} catch (Exception e) {
		}
		// This runs after sVersion is set, because sExt embeds it.
		getPhoneStatus();
	}
	    
    public static void getVersion() {
    	onSetAppVersion(sVersion);
    }
    
    public static void getUniqueId() {
    	onSetUniqueId(sUniqueId);
    }

    public static void getExtInfo() {
    	Log.e(TAG, "getExtInfo---1");
    	onSetExtInfo(sExt);
    }
    
    public static void getChannelInfo() {
    	Log.e(TAG, "getChannelInfo---1");
    	// Unlike the other getters, the channel id is looked up on each call rather than cached.
    	String channelId = IUtils.getChannelId(sContext);
    	Log.e(TAG, "getChannelInfo---2");
    	onSetChannel(channelId);
    	Log.i(TAG, "------getChannelRet: " + channelId);
    }
    
    private static void getPhoneStatus() {  
    	String modelString = Build.MODEL;
        String sdkVersionCode = Build.VERSION.SDK;
        String osVersionName = Build.VERSION.RELEASE;
    	
          TelephonyManager telephonyManager = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);  
    	 
          // Prefixing with "" turns a null result into the text "null", so the hashCode calls
          // below never see null.
          String phoneNum= "" + telephonyManager.getLine1Number();
          String deviceId = "" + telephonyManager.getDeviceId();
          String simSerial = "" + telephonyManager.getSimSerialNumber();
          String androidId = "" +  Settings.Secure.getString(sContext.getContentResolver(),Settings.Secure.ANDROID_ID); 
          // The high 64 bits come from the androidId hash. The low bits come from the deviceId
          // hash shifted into the upper 32 bits, ORed with the SIM serial hash in the lower 32.
          UUID deviceUuid = new UUID(androidId.hashCode(), ((long)deviceId.hashCode() << 32) | (simSerial.hashCode() & 0xffffffffL));
          // The 0xffffffffL mask stops sign extension: a SIM hash of -1 adds 0x00000000FFFFFFFF
          // instead of 64 one-bits that would overwrite the deviceId half. toString gives the
          // 36-character hyphenated hex form.
          String uniqueId = deviceUuid.toString();
          
          Log.e(TAG,"---------------------------------------");
          Log.e(TAG,"手机型号:"+modelString);
          Log.e(TAG,"android版本号:"+sdkVersionCode);
          Log.e(TAG,"android版本:"+osVersionName);
          Log.e(TAG,"uniqueId:"+uniqueId);
          
          // The JSON is built by hand with the keys model, phone_num, sdk, os_version, mc and
          // version_name. Values are inserted as they are, and mc equals sUniqueId.
          sExt = "{";
          sExt += "\"model\":\""+modelString+"\"";
          sExt += "," +"\"phone_num\":\""+phoneNum+"\"";
          sExt += "," +"\"sdk\":\""+sdkVersionCode+"\"";
          sExt += "," +"\"os_version\":\""+osVersionName+"\"";
          sExt += "," +"\"mc\":\""+uniqueId+"\"";
          sExt += "," +"\"version_name\":\""+sVersion+"\"";
          sExt += "}";
          sUniqueId = uniqueId;
          
          Log.e(TAG,"---------------------------------------");
    }
    
	public static String getWebUrl(Context context) {
		// The numeric app_version string selects the URL resource. For example, app_version "3"
		// reads login_url3. A non-numeric value throws NumberFormatException.
		int appVersion = Integer
				.parseInt(context.getString(context.getResources()
						.getIdentifier("app_version", "string",
								context.getPackageName())));
		String name = "login_url" + appVersion;
		return context.getString(context.getResources()
				.getIdentifier(name, "string", context.getPackageName()));
	}
    
    public static String executeHttpGet(String urlpath) {
		// This stays null on any exception. On success, lines are joined with their line breaks
		// removed, so "a\nb" becomes "ab". Only a read timeout of 5000 ms is set.
		String result = null;
		HttpURLConnection httpConn = null;
		InputStreamReader in = null;
		try {
			URL url = new URL(urlpath);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setReadTimeout(5000);
			in = new InputStreamReader(httpConn.getInputStream()); // 下面对获取到的输入流进行读取
			BufferedReader bufr = new BufferedReader(in);
			String line = "";
			StringBuffer sb = new StringBuffer();
			while ((line = bufr.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is released first, and then the reader is closed, each only if it was
			// created.
			if (httpConn != null) {
				httpConn.disconnect();
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
    
    @SuppressWarnings("deprecation")
	public static boolean hasCompatibleCPU() { 

    	 // This returns true if either ABI field is armeabi-v7a. Otherwise it scans /proc/cpuinfo
    	 // for a line containing "ARMv7".
    	 boolean returnValue = false; 
    	 String cpu_abi1 = Build.CPU_ABI; 
    	 String cpu_abi2 = "none"; 

    	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) { 
    	  try { 
    	   // CPU_ABI2 is read by reflection. If that fails, the method returns false at once and
    	   // skips the cpuinfo scan.
    	   cpu_abi2 = (String)Build.class.getDeclaredField("CPU_ABI2").get(null); 
    	  } 
    	  catch (Exception e) { 
    	   return returnValue; 
    	  } 
    	 } 

    	 if (cpu_abi1.equals("armeabi-v7a") || cpu_abi2.equals("armeabi-v7a")) { 
    		Log.e(TAG, "----------------armeabi-v7a-----------------------");
    	  returnValue = true; 
    	 } 
    	 else { 
    		 try {
    			 FileReader fr = new FileReader("/proc/cpuinfo"); 
            	BufferedReader br = new BufferedReader(fr); 
            	
            	 String text; 
            	 
            	 while ((text = br.readLine()) != null) { 
            	  if (text.contains("ARMv7")) { 
            		  Log.e(TAG, "----------------ARMv7-----------------------");
            	   returnValue = true; 
            	   break; 
            	  } 
            	 } 

            	 // The close is reached only when reading succeeds. After an IOException, the
            	 // result is whatever was found before.
            	 fr.close(); 
    		 } catch (IOException e) {
    			 e.printStackTrace();
    		 }
    	 }    
    	 return returnValue; 
    	 
    }
    
    /**
     * These are implemented in native code. Calling one before its library is loaded throws
     * UnsatisfiedLinkError.
     */
    public static native void onSetAppVersion(String str);
    public static native void onSetChannel(String str);
    public static native void onSetExtInfo(String ext);
    public static native void onSetUniqueId(String uniqueId);
}
