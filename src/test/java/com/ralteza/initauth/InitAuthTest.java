/*
 * Runs InitAuth's startup check under Robolectric against the local backend. Each test puts an
 * auth answer for AUTH, starts a screen, then lets time pass until the splash version is stored in
 * the "initAuth" preferences or the upgrade dialog shows. It then checks the offer, what a click
 * on it does, the stored splash and the install intent. Answers put in one test are dropped by
 * reset() afterwards, since Backend keeps them in static state.
 */
package com.ralteza.initauth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nornevio.activity.MainActivity;
import com.nornevio.activity.R;
import com.nornevio.example.Start;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class InitAuthTest {

	private static final String AUTH = "auth.example/auth.php?pn=com.nornevio.activity";
	private static final String TIP = "发现新版本|修复了一些问题，是否升级?";

	/** The server's answer: splash imgVer, package name, appVer and package address. */
	private static String answer(int imgVer, String pn, String appVer, String appUrl) {
		// The tip keeps its '|' here; offer() expects the dialog to show it as a line break. The
		// splash link is fixed, so only imgVer tells one answer from the next.
		return "<auth>\n<imgVer>" + imgVer + "</imgVer>\n<loadpic>http://auth.example/img/load_1.png</loadpic>\n"
				+ "<packageName>" + pn + "</packageName>\n<appVer>" + appVer + "</appVer>\n"
				+ "<appUrl>" + appUrl + "</appUrl>\n<appTip>" + TIP + "</appTip>\n</auth>";
	}

	private static final String APK = "http://auth.example/apk/live-tv-1.1.apk";

	@Before
	public void host() {
		Start.host();
	}

	@After
	public void reset() {
		// Without this, an answer put by one test would still be served in the next test, because
		// Backend's puts are static.
		Backend.reset();
	}

	/** Lets time pass (Start.idle) until cond holds or ms are over. */
	private static void waitFor(BooleanSupplier cond, long ms) {
		// Checks cond before each 100 ms step, so 5000 ms allows at most 50 calls of
		// Start.idle(100). It never fails on timeout; callers assert afterwards.
		for (long t = 0; t < ms && !cond.getAsBoolean(); t += 100) {
			Start.idle(100);
		}
	}

	/** The shown upgrade offer (an AlertDialog with the tip), or null. */
	private static AlertDialog offer() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly.
			// getShownDialogs also lists dismissed dialogs, hence isShowing. With TIP "a|b" the
			// expected message is "a\nb".
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& TIP.replace("|", "\n").equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static String storedImgVer(Activity a) {
		// Gives "0" while no answer has stored a splash version yet.
		return a.getSharedPreferences("initAuth", 0).getString("imgVer", "0");
	}

	// ---- A1 through MainActivity's start ----

	@Test
	public void a1_splashSavedAndShownNextStart_newerVersionDownloadedAndInstalled() throws Exception {
		Backend.put(AUTH, answer(1, "com.nornevio.activity", "1.1", APK));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Start.surfaces(a);
		// Waits for both because the offer and the stored version need not appear in the same
		// order.
		waitFor(() -> offer() != null && storedImgVer(a).equals("1"), 5000);
		AlertDialog d = offer();
		assertNotNull("newer version offered", d);
		assertEquals("1", storedImgVer(a));

		// Accepting should download the package, start the installer and finish the screen.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(a::isFinishing, 5000);
		assertTrue(a.isFinishing());
		// The downloaded file must match the data file that Backend serves for APK byte for byte.
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(UpgradeProject.getStringDownloadApkPath(a), apk.getPath());
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/data/auth.example/apk/live-tv-1.1.apk").toPath()),
				Files.readAllBytes(apk.toPath()));

		// next start: the stored splash on the welcome view, the leftover package deleted, same version offers nothing
		Backend.put(AUTH, answer(2, "com.nornevio.activity", "1.0", APK));
		MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
		Start.surfaces(b);
		// Read right after setup, before the new answer arrives, so it must be the splash stored
		// by the first start; the test expects it 320 pixels wide.
		BitmapDrawable splash = (BitmapDrawable) ((ImageView) b.findViewById(R.id.welcomeTextView)).getDrawable();
		assertEquals(320, splash.getBitmap().getWidth());
		assertFalse(apk.exists());
		waitFor(() -> storedImgVer(b).equals("2"), 5000);
		assertEquals("2", storedImgVer(b));
		assertNull(offer());
	}

	// ---- the version rule and the offer's answers (InitAuth on a plain screen) ----

	private int imgVer = 0;

	/** Starts InitAuth on a new screen with the given answer; returns once the answer was handled. */
	private Activity auth(String pn, String appVer, String appUrl) {
		// JUnit makes a new instance for each test, so versions start at 1 in every test, and each
		// call stores a version no earlier call stored.
		int v = ++imgVer; // a new splash each time: its stored version tells the answer arrived
		Backend.put(AUTH, answer(v, pn, appVer, appUrl));
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new InitAuth(a).getImg();
		// The new version in the preferences is the signal that InitAuth has handled this answer.
		waitFor(() -> storedImgVer(a).equals(String.valueOf(v)), 5000);
		assertEquals(String.valueOf(v), storedImgVer(a));
		return a;
	}

	@Test
	public void versionRule_onlyANewerVersionOfThisPackageIsOffered() {
		// The expected results show how versions are compared: 1.0.0 counts as equal to 1.0, 2 as
		// newer than 1.0, and a different package name is never offered, even with a newer
		// version.
		String[][] cases = { // installed versionName is 1.0
				{ "com.nornevio.activity", "1.1", "offer" }, { "com.nornevio.activity", "1.0.1", "offer" },
				{ "com.nornevio.activity", "2", "offer" }, { "com.nornevio.activity", "1.0", "none" },
				{ "com.nornevio.activity", "1.0.0", "none" }, { "com.nornevio.activity", "0.9", "none" },
				{ "com.other.app", "1.1", "none" } };
		for (String[] c : cases) {
			auth(c[0], c[1], APK);
			AlertDialog d = offer();
			// The case array is the failure message, so a failing assertion names the version that
			// broke the rule.
			assertEquals(Arrays.toString(c), c[2].equals("offer"), d != null);
			if (d != null) {
				// Dismissing makes isShowing false, so the next case's offer() cannot find this
				// dialog.
				d.dismiss();
			}
		}
	}

	@Test
	public void offer_noOrAFailedDownloadLeavesTheScreenRunning() {
		Activity a = auth("com.nornevio.activity", "1.1", APK);
		offer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// A condition that never holds just lets 500 ms (five steps) pass, giving a late download
		// or finish the chance to show up.
		waitFor(() -> false, 500);
		assertNull(offer());
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		// Backend has no file for missing.apk and answers 404; the test expects a toast, a running
		// screen and no file left at the download path.
		Activity b = auth("com.nornevio.activity", "1.1", "http://auth.example/apk/missing.apk");
		offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "新版本下载失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("新版本下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(b.isFinishing());
		assertNull(shadowOf(b).getNextStartedActivity());
		assertFalse(new File(UpgradeProject.getStringDownloadApkPath(b)).exists());
	}
}
