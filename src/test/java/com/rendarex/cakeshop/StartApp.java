/*
 * Drives the app's screens under Robolectric, printing each step. The start loop alternates two
 * things: next advances the main looper until a screen is started or a dialog shows, and then any
 * showing dialog gets its OK pressed. The started intent's activity is then built and becomes the
 * current screen, until no further screen starts. UpdateTest reuses next to wait on the same
 * events.
 */
package com.rendarex.cakeshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The app's start, with Robolectric as its host: mvn test -Dtest=StartApp. It creates
 * CakeShopActivity, lets the splash end, then creates each activity that the app starts, in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Robolectric's captured log goes to standard output, so the run reads as one transcript.
		ShadowLog.stream = System.out;
		// Two starts on the same device: the second one sees what the first one stored.
		for (int start = 1; start <= 2; start++) {
			// The files dir is kept between the two rounds, so the second start sees the data the
			// first one stored.
			System.out.println("== start " + start);
			Activity screen = Robolectric.setupActivity(CakeShopActivity.class);
			while (screen != null) {
				System.out.println("== screen up: " + screen.getClass().getSimpleName());
				Intent intent = next();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				if (dialog != null && dialog.isShowing()) {
					System.out.println("== dialog: " + shadowOf(dialog).getMessage());
					dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
				// The class is loaded by name from the intent's component and built with that
				// intent, so its extras reach it; setup takes it through to a visible screen.
				screen = intent == null ? null : Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			}
			System.out.println("== no further screen started");
		}
	}

	/**
	 * Runs the main looper, for up to 5 seconds of real time, until the app starts an activity or
	 * shows a dialog: the started activity's intent, or null.
	 */
	public static Intent next() throws InterruptedException {
		// 100 rounds of 100 ms looper time and 50 ms of real sleep give about 5 seconds of real
		// time, which leaves worker threads such as the download time to post back.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// A started activity is taken off Robolectric's queue by getNextStartedActivity, and a
			// showing dialog ends the wait too, with a null intent when nothing was started.
			if (intent != null || dialog != null && dialog.isShowing()) {
				return intent;
			}
			Thread.sleep(50);
		}
		return null;
	}
}
