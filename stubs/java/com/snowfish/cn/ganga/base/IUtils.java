/*
 * Stand-in for the channel SDK's utilities (a sign-in and channel service that can't be had here).
 * getChannelId reads the channel from the application's meta-data "channel" in the manifest.
 */
package com.snowfish.cn.ganga.base;

import android.content.Context;
import android.content.pm.PackageManager;

public class IUtils {

	public static String getChannelId(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("channel");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
