/*
 * Robolectric tests of AppVersion. The first test fakes telephony values and ANDROID_ID, opens
 * GameActivity from the intent that login queues, then calls each getter. It expects every value
 * as one message under the tag game, in call order, and checks that AppVersion's own log holds
 * none of the fake identifiers. The second test fetches through a server from UpdateTest.serve and
 * then with no server; the third switches the CPU ABIs.
 */
package com.rendarex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rendarex.cakeshop.CakeShopActivityTest.log;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.rendarex.cakeshop.CakeShopActivity;
import com.rendarex.update.GameActivity;
import com.rendarex.update.UpdateTest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** AppVersion's jobs once GameActivity, opened as CakeShopActivity.login opens it, is up. */
@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {

	@Test
	public void eachValueReachesTheNativeGame() throws Exception {
		CakeShopActivity splash = Robolectric.setupActivity(CakeShopActivity.class);
		// login starts GameActivity; its intent is taken from the splash's queue of started
		// activities further down.
		CakeShopActivity.login(splash);
		ShadowTelephonyManager phone = shadowOf(splash.getSystemService(TelephonyManager.class));
		// These fakes are set before GameActivity is built, and so before its AppVersion.init
		// call.
		phone.setLine1Number("5550100");
		phone.setDeviceId("35209900176148");
		phone.setSimSerialNumber("8901260");
		Settings.Secure.putString(splash.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		Robolectric.buildActivity(GameActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		AppVersion.getVersion();
		AppVersion.getUniqueId();
		AppVersion.getExtInfo();
		AppVersion.getChannelInfo();
		SdkDataApi.sendData("score 42");
		List<String> game = log("game");
		// Four messages, one for each getter: version, unique id, extra info and channel;
		// sendData's message goes to SdkDataApi's tag instead.
		assertEquals(4, game.size());
		assertEquals("onSetAppVersion: 1.0", game.get(0));
		// The extra info message carries a JSON object after its prefix.
		JSONObject ext = new JSONObject(game.get(2).substring("onSetExtInfo: ".length()));
		for (String key : new String[] {"model", "phone_num", "sdk", "os_version"}) {
			assertTrue(key, ext.has(key));
		}
		// The unique id must equal the extra info's mc field, which must parse as a UUID;
		// fromString throws otherwise.
		assertEquals("onSetUniqueId: " + UUID.fromString(ext.getString("mc")), game.get(1));
		assertEquals("1.0", ext.getString("version_name"));
		assertEquals("5550100", ext.getString("phone_num"));
		for (String secret : new String[] {"5550100", "35209900176148", "8901260", "a1b2c3"}) {
			assertFalse(secret, log(AppVersion.TAG).toString().contains(secret));
		}
		assertEquals("onSetChannel: cakeshop", game.get(3));
		assertEquals(Arrays.asList("score 42"), log(SdkDataApi.TAG));
	}

	@Test
	public void webUrlAndHttpGet() throws Exception {
		String url = AppVersion.getWebUrl(RuntimeEnvironment.getApplication());
		// The address is localhost on port 18080, the port that UpdateTest.serve binds.
		assertEquals("http://localhost:18080/update.xml", url);
		HttpServer server = UpdateTest.serve(Collections.singletonMap("/update.xml", "<update version=\"1\">\n<file/>\n</update>\n"));
		try {
			// The served page has line breaks and the result has none, so executeHttpGet joins the
			// lines without separators.
			assertEquals("<update version=\"1\"><file/></update>", AppVersion.executeHttpGet(url));
		} finally {
			server.stop(0);
		}
		// With the server stopped, the call returns null instead of throwing, the value that
		// checkUpdate maps to 2.
		assertNull(AppVersion.executeHttpGet(url));
	}

	@Test
	public void compatibleCpuIsArmV7() {
		assertTrue(AppVersion.hasCompatibleCPU());
		// Once both ABI fields name x86 variants, the check fails, while Robolectric's default ABI
		// passes it.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86_64");
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI2", "x86");
		assertFalse(AppVersion.hasCompatibleCPU());
	}
}
