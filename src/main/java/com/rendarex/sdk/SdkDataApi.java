/*
 * Passes the given data string to the info log under the tag sdk_data_api.
 */
package com.rendarex.sdk;

import android.util.Log;

public class SdkDataApi {
	public final static String TAG = "sdk_data_api";
	
	public static void sendData(String strData) {
		Log.i(TAG, strData);
	}
}
