/*
 * Robolectric tests that creating CakeShopActivity logs the subject of the package's signing
 * certificate exactly once, and that a package with no signature neither finishes the activity nor
 * logs a subject. The log helper is shared with AppVersionTest.
 */
package com.rendarex.cakeshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CakeShopActivityTest {

	/**
	 * Collects, in order, the messages Robolectric captured for one tag.
	 */
	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void logsTheSigningCertificateSubject() throws Exception {
		try (InputStream cert = getClass().getResourceAsStream("cert.der")) {
			// The certificate from the test resource cert.der becomes the package's only
			// signature, set before the activity is created so that its creation sees it.
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.getInternalMutablePackageInfo("com.rendarex.cakeshop").signatures =
					new Signature[] {new Signature(cert.readAllBytes())};
		}
		Robolectric.setupActivity(CakeShopActivity.class);
		assertEquals(1, log(CakeShopActivity.TAG).stream().filter(m -> m.equals("subjectDN:CN=CakeShop Test")).count());
	}

	@Test
	public void survivesAPackageWithNoSignature() {
		assertFalse(Robolectric.setupActivity(CakeShopActivity.class).isFinishing());
		assertFalse(log(CakeShopActivity.TAG).stream().anyMatch(m -> m.startsWith("subjectDN:")));
	}
}
