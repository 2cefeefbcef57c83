package com.lorvavik.live;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvavik.live.activity.LiveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ExploreLive {
	static String last;
	static void host(Context ctx) {
		int port = backend.Backend.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		System.setProperty("http.nonProxyHosts", "localhost|127.*");
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			last = org.robolectric.util.ReflectionHelpers.getField(ds, "dataSource");
			System.out.println("MEDIA " + last);
			return backend.Backend.serves(last) ? new ShadowMediaPlayer.MediaInfo(last.contains("/huibo/") ? 4000 : 600000, 0) : null;
		});
	}
	static void idle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try { Thread.sleep(100); } catch (InterruptedException e) {}
		}
	}
	static void surfaces(View v) {
		if (v instanceof SurfaceView) {
			SurfaceHolder h = ((SurfaceView) v).getHolder();
			for (SurfaceHolder.Callback cb : Shadows.shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(h);
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i));
	}
	static void texts(View v, List<String> out) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}
	static void dump(Activity a, String tag) {
		List<String> out = new ArrayList<>();
		texts(a.getWindow().getDecorView(), out);
		System.out.println("=== " + tag + " " + out + " toast=" + ShadowToast.getLatestToast());
	}
	static void key(Activity a, int code) {
		android.view.ViewRootImpl r = a.getWindow().getDecorView().getViewRootImpl();
		long t = android.os.SystemClock.uptimeMillis();
		r.dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
		ShadowLooper.idleMainLooper();
		r.dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
		idle(300);
	}

	static Object f(Object o, String n) { return org.robolectric.util.ReflectionHelpers.getField(o, n); }
	static android.widget.SeekBar seek(Activity a) { return a.findViewById(com.nornevio.activity.R.id.video_seekbar); }
	@Test
	public void explore() {
		host(org.robolectric.RuntimeEnvironment.getApplication());
		ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class).setup();
		LiveActivity a = c.get();
		c.windowFocusChanged(true);
		surfaces(a.getWindow().getDecorView());
		idle(2500);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		idle(1500);
		dump(a, "progs");
		key(a, KeyEvent.KEYCODE_DPAD_UP);
		idle(1000);
		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		idle(1500);
		System.out.println("LAST " + last + " huibo=" + f(a, "isHuibo"));
		dump(a, "huibo");
		key(a, KeyEvent.KEYCODE_BACK);
		idle(1000);
		dump(a, "back1");
		System.out.println("progress " + seek(a).getProgress());
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		dump(a, "right1");
		for (int i = 0; i < 30; i++) key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		System.out.println("progress " + seek(a).getProgress());
		idle(3000);
		System.out.println("LAST " + last + " flag=" + ((com.lorvavik.live.bean.HuiboPlayState) f(a, "mHuiboState")).segmentFlag + " dur=" + f(a, "huiboDurition"));
		dump(a, "after seek");
		idle(5000);
		System.out.println("LAST " + last);
		idle(5000);
		System.out.println("LAST " + last);
		dump(a, "later");
		key(a, KeyEvent.KEYCODE_BACK);
		idle(500);
		key(a, KeyEvent.KEYCODE_BACK);
		idle(500);
		System.out.println("LAST " + last + " huibo=" + f(a, "isHuibo"));
		dump(a, "back to live");
	}
}
