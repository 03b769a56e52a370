/*
 * Runs the update check and the download end to end. Before each test an HttpServer on localhost
 * port 18080 serves the pages map, and afterwards it is stopped. splash sets the remote update
 * data and creates CakeShopActivity; StartApp.next then runs the looper until the app starts an
 * activity or shows a dialog. The tests assert the activity started, the dialog's message and the
 * files written to the app's files dir.
 */
package com.rendarex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.rendarex.cakeshop.CakeShopActivity;
import com.rendarex.cakeshop.StartApp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The update check and download, through the splash as the app runs them, against a server on login_url1's port. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Version 2 is above the bundled data's version 1, and sizes 3 and 4 match the a.txt and b.txt
	 * pages, so the bar ends at 7.
	 */
	private static final String UPDATE = "<update version=\"2\" webxml=\"1\"><file name=\"a.txt\" size=\"3\"/><file name=\"b.txt\" size=\"4\"/></update>";
	/**
	 * The handler reads this map on each request, so pages put after the server starts are still
	 * served.
	 */
	private final Map<String, String> pages = new HashMap<>();
	private final Context app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void start() throws Exception {
		server = serve(pages);
	}

	/** A server on login_url1's port that answers each path with its page, or 404. */
	public static HttpServer serve(Map<String, String> pages) throws Exception {
		// The port is fixed, so a server must be stopped before the next serve can bind it.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 18080), 0);
		server.createContext("/", exchange -> {
			String page = pages.get(exchange.getRequestURI().getPath());
			// A length of -1 sends headers with no body, which is how a missing page becomes a
			// bare 404.
			exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : page.length());
			if (page != null) {
				exchange.getResponseBody().write(page.getBytes("UTF-8"));
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** Runs a splash against the given remote data (null: none) and returns it. */
	private CakeShopActivity splash(String remote) {
		// A null page stays in the map as null and is therefore answered with 404.
		pages.put("/update.xml", remote);
		return Robolectric.setupActivity(CakeShopActivity.class);
	}

	/** The class name of the activity that the app starts next, or null when it shows a dialog instead. */
	private static String next() throws Exception {
		Intent intent = StartApp.next();
		// A null here means a dialog showed, or nothing happened within next's wait.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private void assertDialogClosesActivity(Activity activity, String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The expected text is looked up by resource name, as the app does, and compared with the
		// dialog's message.
		assertEquals(app.getString(app.getResources().getIdentifier(message, "string", app.getPackageName())),
				shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Work that the click posts runs before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), "UTF-8");
	}

	@Test
	public void updateDownloadsTheFilesThenTheGameOpensWithNoFurtherUpdate() throws Exception {
		pages.put("/a.txt", "abc");
		pages.put("/b.txt", "defg");
		splash(UPDATE);
		Intent update = StartApp.next();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		// Before the download, the files dir holds only the bundled data, which exportResource
		// copied there.
		assertEquals("<update version=\"1\"/>", read(Updater.DATA_FILE).trim());
		// Built with the splash's intent; next then waits for the worker thread to finish and the
		// game to start.
		Activity activity = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
		assertEquals(GameActivity.class.getName(), next());
		assertTrue(activity.isFinishing());
		// Progress counts the bytes copied, 3 + 4 = 7; the stored remote data is copied with no
		// bar, so it adds nothing.
		assertEquals(7, ((ProgressBar) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getProgress());
		assertEquals("abc", read("a.txt"));
		assertEquals("defg", read("b.txt"));
		// The remote text becomes the local data byte for byte.
		assertEquals(UPDATE, read(Updater.DATA_FILE));
		// The second splash finds local version 2 equal to remote version 2, so checkUpdate
		// returns 0 and the game opens with no update.
		splash(UPDATE);
		assertEquals(GameActivity.class.getName(), next());
	}

	@Test
	public void failedDownloadShowsNetworkError() throws Exception {
		splash(UPDATE);
		// No a.txt page is served, so the first download gets a 404, openStream throws and the
		// network error follows.
		Activity activity = Robolectric.buildActivity(UpdateActivity.class, StartApp.next()).setup().get();
		assertEquals(null, next());
		assertDialogClosesActivity(activity, "update_network");
	}

	@Test
	public void eachFailureShowsItsMessageAndOkClosesTheSplash() throws Exception {
		// webxml 2 is refused as needing a newer app.
		assertSplashError("<update version=\"2\" webxml=\"2\"/>", "update_no_compatible");
		// A version of x fails parseInt and makes the remote data not valid.
		assertSplashError("<update version=\"x\" webxml=\"1\"/>", "update_parse_remote_data");
		// With the server down, the request gets no answer, the same message as a failed download.
		server.stop(0);
		assertSplashError(UPDATE, "update_network");
		// A truncated local file fails to parse, so the check stops before any request;
		// exportResource leaves the existing file in place.
		Files.write(new File(app.getFilesDir(), Updater.DATA_FILE).toPath(), "<update".getBytes("UTF-8"));
		assertSplashError(UPDATE, "update_parse_local_data");
	}

	private void assertSplashError(String remote, String message) throws Exception {
		CakeShopActivity activity = splash(remote);
		assertEquals(null, next());
		assertDialogClosesActivity(activity, message);
	}
}
