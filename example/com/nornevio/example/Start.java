// Start example: the host's part a TV box gives (screen, network, surface, media, the stand-in backend) and one screen run by -Dscreen/-Dkeys/-Dextras.
package com.nornevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import backend.Backend;

import com.nornevio.activity.MainActivity;
import com.nornevio.db.Constants;
import com.nornevio.player.PlayLive;
import com.nornevio.xmlpull.XmlPullPaser;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static volatile String lastMedia;
	private static volatile WeakReference<Activity> resumed = new WeakReference<Activity>(null);
	private static WeakReference<Application> watched = new WeakReference<Application>(null);
	private static final Map<WebView, String> runPages = new WeakHashMap<WebView, String>();

	/**
	 * The box around the app: backend started and reached through http.proxyHost/http.proxyPort
	 * (put/remove of an earlier test dropped), Wi-Fi connected, Android's SAX, media playable iff the
	 * backend serves its address (otherwise setDataSource throws, as for a bad source on a
	 * device).
	 */
	public static void host() {
		int port = Backend.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "localhost|127.*");
		System.setProperty("javax.xml.parsers.SAXParserFactory", AndroidSax.class.getName());
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		ShadowMediaPlayer.setMediaInfoProvider(Start::media);
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		if (watched.get() != app) {
			// a new test: its own application, no answers put or removed by an earlier one
			watched = new WeakReference<Application>(app);
			Backend.reset();
			lastMedia = null;
			app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
				public void onActivityResumed(Activity a) { resumed = new WeakReference<Activity>(a); }
				public void onActivityCreated(Activity a, Bundle b) { resumed = new WeakReference<Activity>(a); }
				public void onActivityStarted(Activity a) {}
				public void onActivityPaused(Activity a) {}
				public void onActivityStopped(Activity a) {}
				public void onActivitySaveInstanceState(Activity a, Bundle b) {}
				public void onActivityDestroyed(Activity a) {}
			});
		}
	}

	/** SAX as on Android, whose default reader processes namespaces and so reports local names (the JDK's does not). */
	public static class AndroidSax extends SAXParserFactory {
		private final SAXParserFactory f = SAXParserFactory.newDefaultInstance();

		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			f.setNamespaceAware(true);
			return f.newSAXParser();
		}

		public void setFeature(String name, boolean value)
				throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			f.setFeature(name, value);
		}

		public boolean getFeature(String name)
				throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return f.getFeature(name);
		}
	}

	/** A stream plays when the backend serves it: a VOD playlist lasts its #EXTINF total, a live one a day. */
	private static ShadowMediaPlayer.MediaInfo media(DataSource ds) {
		String url;
		try {
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			url = (String) f.get(ds);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		lastMedia = url;
		if (!Backend.serves(url)) {
			return null;
		}
		int ms = 24 * 3600 * 1000;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = c.getInputStream();
			String body = new String(in.readAllBytes(), "UTF-8");
			in.close();
			if (body.contains("#EXT-X-ENDLIST")) {
				ms = 0;
				for (String line : body.split("\n")) {
					if (line.startsWith("#EXTINF:")) {
						ms += (int) (1000 * Double.parseDouble(line.substring(8, line.indexOf(','))));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ShadowMediaPlayer.MediaInfo(ms, 300);
	}

	/** Creates and sizes the video surfaces as the device does once the window is shown. */
	public static void surfaces(Activity a) {
		for (View v : views(a.getWindow().getDecorView())) {
			if (v instanceof SurfaceView) {
				ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
				for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
					cb.surfaceCreated(h);
					cb.surfaceChanged(h, PixelFormat.RGBA_8888, Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1));
				}
			}
		}
	}

	/**
	 * Lets ms of time pass: the main looper in 100 ms steps, threads and timers in real time; a
	 * WebView of the resumed activity that has loaded a new file: page runs its script.
	 */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			runPageScripts();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The box's WebView engine: a page's <script> runs in Rhino with window and each object of
	 * addJavascriptInterface under its name. Each loadUrl hands a new String, so a reload runs again.
	 */
	private static void runPageScripts() {
		Activity a = resumed.get();
		for (Field f : a == null ? new Field[0] : a.getClass().getDeclaredFields()) {
			if (!WebView.class.isAssignableFrom(f.getType())) {
				continue;
			}
			f.setAccessible(true);
			WebView web;
			try {
				web = (WebView) f.get(a);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
			if (url == null || !url.startsWith("file:") || runPages.get(web) == url) {
				continue;
			}
			runPages.put(web, url);
			org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
			try {
				cx.setOptimizationLevel(-1);
				cx.getWrapFactory().setJavaPrimitiveWrap(false);
				ScriptableObject scope = cx.initStandardObjects();
				ScriptableObject window = (ScriptableObject) cx.newObject(scope);
				Map<String, Object> tools = ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
				for (Map.Entry<String, Object> e : tools.entrySet()) {
					window.put(e.getKey(), window, org.mozilla.javascript.Context.javaToJS(e.getValue(), scope));
				}
				scope.put("window", scope, window);
				String page = new String(Files.readAllBytes(new File(url.substring(7)).toPath()), "UTF-8");
				Matcher m = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL).matcher(page);
				while (m.find()) {
					cx.evaluateString(scope, m.group(1), url, 1, null);
				}
			} catch (Exception e) {
				e.printStackTrace(); // as a page's script error, it stops that page only
			} finally {
				org.mozilla.javascript.Context.exit();
			}
		}
	}

	/** The texts of the visible TextViews, " | " between them. */
	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		for (View v : views(root)) {
			// a toast's view is in no window here, so only its own visibility counts
			boolean shown = root.isAttachedToWindow() ? v.isShown() : v.getVisibility() == View.VISIBLE;
			if (v instanceof TextView && shown && ((TextView) v).getText().length() > 0) {
				sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText().toString().replace("\n", " "));
			}
		}
		return sb.toString();
	}

	private static List<View> views(View v) {
		List<View> all = new ArrayList<View>();
		all.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.addAll(views(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all;
	}

	/**
	 * The last address handed to a player: the IVideoView's (either decoder) in the last resumed
	 * activity that has one, else the last one Android's MediaPlayer was given.
	 */
	public static String lastPlayed() {
		Activity a = resumed.get();
		if (a != null) {
			for (View v : views(a.getWindow().getDecorView())) {
				if (v.getClass().getName().equals("com.lorvavik.live.view.IVideoView")) {
					try {
						Field f = v.getClass().getDeclaredField("mUri");
						f.setAccessible(true);
						return (String) f.get(v);
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return lastMedia;
	}

	private static Intent intent(String screen, String extras) throws ClassNotFoundException {
		String cls = screen.equals("main") ? "com.nornevio.activity.MainActivity"
				: screen.equals("test") ? "com.lorvavik.live.activity.TestActivity"
				: "com.lorvavik.live.activity.LiveActivity";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Class.forName(cls));
		for (String kv : extras.split(",")) {
			if (kv.contains("=")) {
				i.putExtra(kv.substring(0, kv.indexOf('=')).trim(), kv.substring(kv.indexOf('=') + 1).trim());
			}
		}
		return i;
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> launch(Intent i) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
		c.windowFocusChanged(true);
		surfaces(c.get());
		return c;
	}

	/**
	 * A box starts each screen in a new process: the old screen's timers and player end with it
	 * and the app's static state starts over. c may be null (no screen open).
	 */
	public static void endProcess(ActivityController<? extends Activity> c) throws Exception {
		if (c != null) {
			Activity a = c.get();
			Field pf = a instanceof MainActivity ? MainActivity.class.getDeclaredField("playLive") : null;
			if (pf != null) {
				pf.setAccessible(true);
			}
			Object player = pf != null ? pf.get(a) : null;
			for (Object o : new Object[] { a, player }) {
				for (Field f : o == null ? new Field[0] : o.getClass().getDeclaredFields()) {
					f.setAccessible(true);
					if (Timer.class.isAssignableFrom(f.getType()) && f.get(o) != null) {
						((Timer) f.get(o)).cancel();
					}
				}
			}
			if (player != null) {
				((PlayLive) player).stopPlayback();
			}
			c.pause().stop().destroy();
		}
		Constants.Constant.db = null;
		Constants.Constant.dataBase = null;
		MainActivity.playingCurrentChannel = null;
		MainActivity.viedoSwapFlag = false;
		MainActivity.tv_num = 1;
		PlayLive.PLAY = false;
		XmlPullPaser.huibo_url = "";
	}

	/**
	 * -Dscreen=live|main|test, -Dextras=k=v,k=v (launch extras), -Dkeys= comma list of: key names
	 * (DPAD_UP, DPAD_CENTER, MENU, BACK, 0…9, as KeyEvent.KEYCODE_*), wait:ms,
	 * bc:action:k=v;k=v (a broadcast), rm:host/path?query (the backend hides that answer),
	 * restart (the screen closes and starts again with the same extras). Never BACK twice within
	 * 2 s on main, nor the button of its network-error dialog: both call System.exit.
	 */
	@Test
	public void start() throws Exception {
		String screen = System.getProperty("screen", "live");
		String keys = System.getProperty("keys", "");
		host();
		ActivityController<? extends Activity> c = launch(intent(screen, System.getProperty("extras", "")));
		idle(4000);
		for (String k : keys.split(",")) {
			k = k.trim();
			if (k.isEmpty()) {
				continue;
			}
			System.out.println("> " + k);
			if (k.startsWith("wait:")) {
				idle(Long.parseLong(k.substring(5)));
			} else if (k.startsWith("bc:")) {
				String[] p = k.split(":", 3);
				Intent b = new Intent(p[1]);
				for (String kv : p.length > 2 ? p[2].split(";") : new String[0]) {
					b.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
				}
				RuntimeEnvironment.getApplication().sendBroadcast(b);
				idle(1000);
			} else if (k.startsWith("rm:")) {
				Backend.remove(k.substring(3));
			} else if (k.equals("restart")) {
				endProcess(c);
				idle(500);
				c = launch(intent(screen, System.getProperty("extras", "")));
				idle(4000);
			} else {
				// through the window's input stages as a remote's key arrives (they leave touch mode
				// and move focus); a window Robolectric left unfocused gets it from its callback
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + k);
				Dialog d = ShadowDialog.getLatestDialog();
				android.view.Window w = d != null && d.isShowing() ? d.getWindow() : c.get().getWindow();
				long t = SystemClock.uptimeMillis();
				for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
					KeyEvent e = new KeyEvent(t, t, action, code, 0);
					if (w.getDecorView().hasWindowFocus()) {
						w.getDecorView().getViewRootImpl().dispatchInputEvent(e);
					} else {
						w.getCallback().dispatchKeyEvent(e);
					}
					shadowOf(Looper.getMainLooper()).idle();
				}
				idle(500);
			}
		}
		idle(1000);
		Activity a = c.get();
		System.out.println("== screen " + screen + " (" + a.getClass().getSimpleName() + (a.isFinishing() ? ", finishing" : "") + ")");
		System.out.println("texts:   " + texts(a));
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			System.out.println("toast:   " + (t.getView() != null ? texts(t.getView()) : ""));
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog:  " + texts(d.getWindow().getDecorView()) + (d.isShowing() ? "" : " (closed)"));
		}
		System.out.println("played:  " + lastPlayed());
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("started: " + s + (s.getData() != null ? " " + s.getData() : ""));
		}
		View decor = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.draw(canvas);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				View dv = d.getWindow().getDecorView();
				canvas.save();
				canvas.translate((bmp.getWidth() - dv.getWidth()) / 2f, (bmp.getHeight() - dv.getHeight()) / 2f);
				dv.draw(canvas);
				canvas.restore();
			}
		}
		File png = new File(System.getProperty("user.dir"), "target/screen-" + screen + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("png:     " + png);
	}
}
