/*
 * Splash activity that, once the splash finishes, checks for updates and picks the next screen.
 * With no update it opens GameActivity, with an update it opens UpdateActivity, and otherwise it
 * shows an error dialog that closes the app. onCreate stores the instance in the static sContext,
 * relaxes the StrictMode thread policy above API 9 and logs the APK signing certificate. The
 * static login and finishMe methods finish sContext, so they rely on onCreate having run first.
 */
package com.rendarex.cakeshop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import com.rendarex.update.GameActivity;
import com.rendarex.update.UpdateActivity;
import com.rendarex.update.Updater;
import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CakeShopActivity extends SFOnlineSplashActivity{

	public final static String TAG = "CakeShopActivity";
	/**
	 * This holds the most recently created instance. It is set in onCreate and used by the static
	 * methods and for resource lookups.
	 */
	private static CakeShopActivity sContext = null;
	private Updater mUpdater;
	public static long totalSize = 0;
	
	public static int webXmlVersion = 1;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		Log.e(TAG,"onCreate");
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
			Log.e(TAG,"onCreate>9");
			
			// permitAll lifts every thread-policy check, so network and disk work on the main
			// thread runs without StrictMode penalties.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);   
		}
		// This must follow the sContext assignment, because getSignInfo resolves the package name
		// through sContext.
		getSignInfo();
	}
	
	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}
	
	@Override
	public void onSplashStop() {
		Log.i(TAG,"onSplashStop 1");
		// The Updater is created only after the splash ends. exportResource runs before
		// checkUpdate, and the code that checkUpdate returns decides the next screen in
		// onUpdateError.
		mUpdater = new Updater(this);
		Log.i(TAG,"onSplashStop 2");
		mUpdater.exportResource();
		Log.i(TAG,"onSplashStop 3");
		int errCode = mUpdater.checkUpdate();
		Log.i(TAG,"onSplashStop 4");
		onUpdateError(errCode);  	
		Log.i(TAG,"onSplashStop 5");
	}
	
	public void getSignInfo(){
		try{ 
		     @SuppressWarnings("deprecation")
		     PackageInfo pi = getPackageManager().getPackageInfo(sContext.getPackageName(),  
		       PackageManager.GET_SIGNATURES);  
		      
		     // Only the first signing certificate is examined. Any failure here, such as an empty
		     // signatures array, is caught below and just printed.
		     Signature sign = pi.signatures[0];     
		     parseSignature(sign.toByteArray());
		     
		    }catch(Exception e){ 
	 	     e.printStackTrace();
		    }     
	}
	
	public void parseSignature(byte[] signature) {  
        try {  
            CertificateFactory certFactory = CertificateFactory  
                    .getInstance("X.509");  
            // The signature bytes are the encoded certificate, which the X.509 factory parses. The
            // extracted fields are only logged, never stored or compared.
            X509Certificate cert = (X509Certificate) certFactory  
                    .generateCertificate(new ByteArrayInputStream(signature));  
           String pubKey = cert.getPublicKey().toString(); 
           String signNumber = cert.getSerialNumber().toString(); 
           Log.e(TAG, "signName:" + cert.getSigAlgName());  
		   Log.e(TAG, "pubKey:" +  pubKey);  
		   Log.e(TAG, "signNumber:" + signNumber);  
		   Log.e(TAG, "subjectDN:" + cert.getSubjectDN().toString());  
        } catch (CertificateException e) {  
            e.printStackTrace();  
        }  
    }  
	
	public static void login(Context context) {
		 Log.e(TAG, "------------------login:");

		// SINGLE_TOP reuses a GameActivity already at the top of the stack. Finishing sContext
		// rather than context closes the splash even when another context calls login.
		Intent intent = new Intent(context,GameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		
		sContext.finish();
	}
	
	public static void finishMe() {
		 Log.e(TAG, "------------------finishMe:");

		sContext.finish();
	}
	
	
	@Override
	protected void onResume(){
		Log.e(TAG,"onResume-----------");
		super.onResume();
	}
	
	@Override
	protected void onStop(){
		Log.e(TAG,"onStop-----------");
		super.onStop();
	}
	
	@Override
	protected void onPause(){
		Log.e(TAG,"onPause-----------");
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		Log.e(TAG,"onDestroy-----------");
		super.onDestroy();
	}
	
	
	
	private void onUpdateError(int errorCode) {
		// A value of -1 means no dialog. Codes 0 and 1 keep it, because they navigate away
		// instead. Codes 4, 5 and 6 map to their own strings, and every other code, for example 2
		// or 3, falls to the network message.
		int msgId = -1;
		switch (errorCode) {
		case 0:
			 Log.i(TAG, "msgNoUpdate,Login");
			 login(this);
			break;

		case 1:
			 Log.i(TAG, "msgNeedUpdate");
			startActivity(new Intent(this, UpdateActivity.class));
			finish();
			break;

		case 4:
			msgId = sContext.getResources().getIdentifier("update_no_compatible", "string", sContext.getPackageName());
			break;

		case 5:
			msgId = sContext.getResources().getIdentifier("update_parse_local_data", "string", sContext.getPackageName());
			break;

		case 6:
			msgId = sContext.getResources().getIdentifier("update_parse_remote_data", "string", sContext.getPackageName());
			break;

		default:
			msgId = sContext.getResources().getIdentifier("update_network", "string", sContext.getPackageName());
			break;
		}
		// The Updater reference is dropped on every path once its result has been handled.
		mUpdater = null;
		if (msgId != -1) {
			// The title is the app_name resource id. Pressing OK calls finishMe, which closes this
			// activity, so an update failure ends at the dialog.
			new AlertDialog.Builder(this)
			.setTitle(sContext.getResources().getIdentifier("app_name", "string", sContext.getPackageName()))
					.setMessage(msgId)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finishMe();
								}
							}).show();
		}
	}
}
