/*
 * Decides whether an update is due by comparing two XML documents whose root is update.
 * exportResource seeds the files dir from the assets and must run before checkUpdate, or the local
 * read fails. checkUpdate reads the local version, fetches and parses the remote data, and, only
 * when it returns 1, stores the remote address, text and file list in static fields, with their
 * total size in CakeShopActivity. UpdateActivity then reads those fields and uses copy for both
 * the files and the new local data.
 */
package com.rendarex.update;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.rendarex.cakeshop.CakeShopActivity;
import com.rendarex.sdk.AppVersion;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Compares the local update data (update.xml in the files dir) with the remote one at
 * AppVersion.getWebUrl. checkUpdate returns 0 (no update), 1 (update needed), 2 (no answer),
 * 4 (update needs a newer app), 5 (local data not valid) or 6 (remote data not valid).
 */
public class Updater {
	public final static String TAG = "Updater";
	public final static String DATA_FILE = "update.xml";

	// The remote data, its address and its file list, as the last checkUpdate that returned 1 read them.
	static String sRemoteUrl;
	static String sRemoteText;
	static NodeList sFiles;

	private Context mContext;

	public Updater(Context context) {
		mContext = context;
	}

	/**
	 * Copies the local data bundled in the assets into the files dir, where an update replaces it.
	 */
	public void exportResource() {
		File local = new File(mContext.getFilesDir(), DATA_FILE);
		// An existing file is never overwritten, so data stored by a finished update survives
		// later starts.
		if (local.exists()) {
			return;
		}
		try {
			copy(mContext.getAssets().open(DATA_FILE), local, null);
		} catch (IOException e) {
			Log.e(TAG, "exportResource", e);
		}
	}

	public int checkUpdate() {
		int localVersion;
		try {
			// A missing file, bad XML, a wrong root or a non-numeric version all return 5 before
			// any request is made.
			localVersion = version(parse(new FileInputStream(new File(mContext.getFilesDir(), DATA_FILE))));
		} catch (Exception e) {
			Log.e(TAG, "local data", e);
			return 5;
		}
		String url = AppVersion.getWebUrl(mContext);
		String text = AppVersion.executeHttpGet(url);
		// A null text is the no-answer case, as when no server is listening.
		if (text == null) {
			return 2;
		}
		try {
			Element remote = parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
			// A missing or non-numeric webxml, or any non-numeric size, throws and gives 6, even
			// when no update would be due, because all parsing happens before the decisions.
			int webXml = Integer.parseInt(remote.getAttribute("webxml"));
			int remoteVersion = version(remote);
			NodeList files = remote.getElementsByTagName("file");
			long total = 0;
			for (int i = 0; i < files.getLength(); i++) {
				total += Long.parseLong(((Element) files.item(i)).getAttribute("size"));
			}
			// The app check comes before the version check, so with CakeShopActivity.webXmlVersion
			// at 1, remote webxml 2 returns 4 whatever the versions are.
			if (webXml > CakeShopActivity.webXmlVersion) {
				return 4;
			}
			// Equal versions count as up to date; only a strictly higher remote version, such as 2
			// over 1, leads to 1.
			if (remoteVersion <= localVersion) {
				return 0;
			}
			// Shared state is written only on this path, so after any other result the fields keep
			// what an earlier check stored.
			CakeShopActivity.totalSize = total;
			sRemoteUrl = url;
			sRemoteText = text;
			sFiles = files;
			return 1;
		} catch (Exception e) {
			Log.e(TAG, "remote data", e);
			return 6;
		}
	}

	private static Element parse(InputStream in) throws Exception {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			// A document with another root element throws here, which checkUpdate turns into 5 or
			// 6.
			if (!"update".equals(root.getTagName())) {
				throw new IOException("not update data: " + root.getTagName());
			}
			return root;
		} finally {
			// The stream is closed even when parsing fails.
			in.close();
		}
	}

	private static int version(Element update) {
		// A missing attribute gives the empty string, which parseInt rejects.
		return Integer.parseInt(update.getAttribute("version"));
	}

	/**
	 * Writes in to the file, moving bar (when there is one) by the bytes written.
	 */
	static void copy(InputStream in, File to, ProgressBar bar) throws IOException {
		// The target is created or truncated. Both streams are closed in the finally block, so a
		// caller's stream is used up by this call.
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
				if (bar != null) {
					bar.incrementProgressBy(n);
				}
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
