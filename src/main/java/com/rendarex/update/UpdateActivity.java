/*
 * Shows a horizontal progress bar and runs the download on a worker thread, then hands the result
 * back to the UI thread. On success CakeShopActivity.login opens the next screen and this one
 * finishes; on failure a dialog's OK finishes it. It reads the shared static state of Updater and
 * CakeShopActivity.totalSize, so a checkUpdate call that returned 1 must have run earlier in the
 * same process.
 */
package com.rendarex.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.rendarex.cakeshop.CakeShopActivity;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Update screen. A worker thread downloads the files that the last Updater.checkUpdate listed,
 * stores the remote data as the new local data and opens the game.
 */
public class UpdateActivity extends Activity {
	public final static String TAG = "UpdateActivity";
	private ProgressBar mBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		// The maximum is the sum of the files' size attributes that checkUpdate added up, so files
		// of 3 and 4 bytes give 7.
		mBar.setMax((int) CakeShopActivity.totalSize);
		setContentView(mBar);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean done = download();
				// Views may only be touched on the UI thread, so the outcome is posted there
				// rather than handled on the worker.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (done) {
							CakeShopActivity.login(UpdateActivity.this);
							finish();
						} else {
							showNetworkError();
						}
					}
				});
			}
		}).start();
	}

	private boolean download() {
		try {
			for (int i = 0; i < Updater.sFiles.getLength(); i++) {
				String name = ((Element) Updater.sFiles.item(i)).getAttribute("name");
				Log.i(TAG, "download " + name);
				Updater.copy(new URL(new URL(Updater.sRemoteUrl), name).openStream(), new File(getFilesDir(), name), mBar);
			}
			// The remote data is stored last, only after every file has copied, so a failed
			// download keeps the old local version and the next check asks for the update again.
			Updater.copy(new ByteArrayInputStream(Updater.sRemoteText.getBytes("UTF-8")),
					new File(getFilesDir(), Updater.DATA_FILE), null);
			return true;
		} catch (IOException e) {
			Log.e(TAG, "download", e);
			return false;
		}
	}

	private void showNetworkError() {
		// Title and message are looked up by resource name at run time, and pressing OK finishes
		// this screen.
		new AlertDialog.Builder(this)
				.setTitle(getResources().getIdentifier("app_name", "string", getPackageName()))
				.setMessage(getResources().getIdentifier("update_network", "string", getPackageName()))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
}
