/*
 * Robolectric tests that drive MainActivity on a landscape 1280×720 screen with key events, clicks
 * and broadcasts. They check its views, the static state of MainActivity and PlayLive, the
 * favourites database and the last URL reported by Start.lastPlayed. Each UI test builds the
 * activity through open, or through launch, which also polls until the channel list has rows and
 * the welcome view is hidden. The fields ctl and a are shared by every helper, and end clears them
 * after each test. The tests from parse onwards call the list parser, catch-up loader, list cache,
 * database and time helpers directly, without keys or the screen.
 */
package com.nornevio.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nornevio.connect.StaticParms;
import com.nornevio.db.DBInfo;
import com.nornevio.db.DataBaseManger;
import com.nornevio.db.GetSQliteManger;
import com.nornevio.entity.Channel;
import com.nornevio.entity.LiveType;
import com.nornevio.example.Start;
import com.nornevio.player.PlayLive;
import com.nornevio.xmlpull.DataSet;
import com.nornevio.xmlpull.Util;
import com.nornevio.xmlpull.XmlPullPaser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * At mdpi one dp is one pixel, so the widths asserted below are pixels of a 1280×720 window: 1280
 * when full, 960 for 4:3 (720 × 4 / 3), and 888 in the small window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainActivityTest {
	/**
	 * Channel-list address that tests pass to Backend.remove when they need the list request to
	 * fail.
	 */
	private static final String LIST = "api.tvlist.example/?s=xml-android_tvout-userid-830-oemid-";
	/**
	 * First source of channel 001; tests compare Start.lastPlayed with it to detect live playback
	 * of that channel.
	 */
	private static final String LIVE1 = "http://stream.tvsource.example/live/cctv1.m3u8";
	/**
	 * Controller of the activity under test; null until open and again after endProcess, which
	 * passes it to Start.endProcess.
	 */
	private ActivityController<MainActivity> ctl;
	private MainActivity a;

	@Before
	public void host() throws Exception {
		// Start.endProcess gets null here because no activity has been built yet in this test.
		Start.host();
		Start.endProcess(null);
	}

	@After
	public void end() throws Exception {
		endProcess();
	}

	// 应用只以 System.exit 结束：下一次启动是新进程，定时器、播放器和静态状态都不在了
	private void endProcess() throws Exception {
		Start.endProcess(ctl);
		ctl = null;
	}

	/**
	 * Extras come in key, value pairs, so open("vid", "7") puts vid=7; an odd count throws at
	 * extras[k + 1]. setup() takes the activity through create, start and resume before the
	 * surfaces are handed to Start.
	 */
	private MainActivity open(String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		ctl = Robolectric.buildActivity(MainActivity.class, i).setup();
		a = ctl.get();
		Start.surfaces(a);
		return a;
	}

	private MainActivity launch(String... extras) {
		open(extras);
		// Not VISIBLE accepts both INVISIBLE and GONE, so this only shows the welcome screen has
		// been left, not how.
		until("channel list", () -> list().getCount() > 0
				&& a.findViewById(R.id.veryhigh_welcome_linear).getVisibility() != View.VISIBLE, 15000);
		return a;
	}

	/**
	 * The deadline uses the wall clock, while waiting is done by Start.idle(100) between checks. A
	 * condition that already holds returns at once, even with ms of 0.
	 */
	private void until(String what, BooleanSupplier c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + "; screen: " + Start.texts(a));
			}
			Start.idle(100);
		}
	}

	private void key(int... codes) {
		for (int c : codes) {
			// 小屏下的返回键会走退出（两次即 System.exit），这里只在全屏时按
			assertTrue(c != KeyEvent.KEYCODE_BACK || MainActivity.viedoSwapFlag);
			// A down and an up event are both sent, since the activity may act on either; the 200
			// ms idle then lets posted work run before the next code.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, c));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, c));
			Start.idle(200);
		}
	}

	private String txt(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) a.findViewById(R.id.channelListView);
	}

	/**
	 * Returns null while no channel has been chosen, so assertions compare against a name without
	 * a null check.
	 */
	private String playing() {
		return MainActivity.playingCurrentChannel == null ? null : MainActivity.playingCurrentChannel.getName();
	}

	/**
	 * Reads the text view of the custom toast layout, not the toast's plain text.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg_toast_text)).getText().toString();
	}

	private static DataBaseManger db() {
		return GetSQliteManger.getDataBaseManger(RuntimeEnvironment.getApplication());
	}

	private void fullScreen() {
		// Clicking the already highlighted row is what switches to full screen; the assertion
		// fails at once if it did not.
		list().performItemClick(null, list().getSelectedItemPosition(), 0);
		assertTrue(MainActivity.viedoSwapFlag);
	}

	// ---- M1 启动 ----

	@Test
	public void m1_welcomeThenNetworkListMergedWithStoredFavouritesAndSources() {
		// Marks vid "5" as a favourite with stored source index 1 before the first start, so the
		// merged list must carry both values.
		db().upCollect("5", 1, true, false);
		open();
		assertEquals("版本：1.0", txt(R.id.home_ac_welcome_version));
		// Four rows are the channels of the first type, 央视频道.
		until("list", () -> list().getCount() == 4, 15000);
		until("welcome hidden", () -> a.findViewById(R.id.veryhigh_welcome_linear).getVisibility() == View.INVISIBLE, 2000);
		assertEquals("央视频道", txt(R.id.typeTextView));
		// The downloaded list is cached on disk, which is what the next test reads when the
		// network fails.
		assertTrue(new File(a.getFilesDir(), "tvList.out").exists());
		// Index 4 is the fifth channel overall, the first of the satellite type, which picks up
		// iscol and playid from the stored row for vid "5".
		Channel hunan = MainActivity.allChannelList.get(4);
		assertEquals("湖南卫视", hunan.getName());
		assertTrue(hunan.isIscol());
		assertEquals(1, hunan.getPlayid());
	}

	@Test
	public void m1_nextStartShowsTheCachedListAndANetworkErrorDialog() throws Exception {
		launch();
		// The first start writes the cache; after endProcess the list address is removed, so the
		// second start must fall back to that file and still report the failure.
		endProcess();
		Backend.remove(LIST);
		open();
		until("cached list", () -> list().getCount() == 4, 15000);
		assertEquals("央视频道", txt(R.id.typeTextView));
		until("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("获取频道列表失败，请检查网络连接", shadowMessage(d));
	}

	/**
	 * Reads the message through the Robolectric shadow, because AlertDialog offers no public
	 * getter for it.
	 */
	private static String shadowMessage(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	// ---- M2 类型切换与节目单 ----

	@Test
	public void m2_typesSwitchAndThePanelFollowsTheHighlight() {
		launch();
		// Moving the highlight to row 1 refills the side panel: name with a leading space, current
		// programme and six EPG rows.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		until("panel of row 1", () -> txt(R.id.channelNameTextView).equals(" cctv2中央二台"), 3000);
		assertEquals("生财有道", txt(R.id.channePlayTextView));
		assertEquals(6, ((ListView) a.findViewById(R.id.channelEpgListView)).getCount());
		assertEquals("按菜单键收藏本频道", txt(R.id.channelcol_hit));
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("卫视频道", txt(R.id.typeTextView));
		assertEquals(3, list().getCount());
		// Types cycle 央视频道 → 卫视频道 → 我的收藏 → 央视频道, so two next clicks from 卫视频道 wrap back to the
		// start; the favourites type is empty here.
		a.findViewById(R.id.nextImageButton).performClick();
		Start.idle(200);
		assertEquals("我的收藏", txt(R.id.typeTextView));
		assertEquals(0, list().getCount());
		a.findViewById(R.id.nextImageButton).performClick();
		Start.idle(200);
		assertEquals("央视频道", txt(R.id.typeTextView));
		// Previous goes from 央视频道 back to 我的收藏, and the left key then steps back once more to
		// 卫视频道.
		a.findViewById(R.id.preImageButton).performClick();
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("卫视频道", txt(R.id.typeTextView));
	}

	@Test
	public void m2_typeKeysBeforeTheListArrivesDoNothing() {
		Backend.remove(LIST);
		open(); // 列表没来，广播接收器也没注册：关闭时不出错
		// With no list, both type keys must leave the list empty and raise nothing.
		key(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, list().getCount());
	}

	// ---- M3 播放：记录的源、10 秒换源、自动全屏 ----

	@Test
	public void m3_playsTheStoredSourceMovesOnAfter10sThenGoesFullScreen() throws Exception {
		String stall = "http://stream.backup.example/live/cctv1.m3u8";
		// The backup address of channel 001 is made to stall. Stored playid 1 for vid "1" makes
		// it, the second source, the first one tried.
		stall(stall);
		db().upCollect("1", 1, false, true);
		launch();
		until("stored source", () -> stall.equals(Start.lastPlayed()), 3000);
		assertEquals("正在播放上次观看的信号源", txt(R.id.errorTextView));
		// After 8 s the stalled source is still current; the switch to LIVE1 follows within the
		// next 3 s, about 10 s after the start.
		Start.idle(8000);
		assertEquals(stall, Start.lastPlayed());
		until("next source", () -> LIVE1.equals(Start.lastPlayed()), 3000);
		assertEquals("当前信号源无法播放，正在切换下一个源", txt(R.id.errorTextView));
		// Moving on to the first source writes its index 0 back to the database row.
		assertEquals(0, db().queryDBInfoList().get(0).getPlayid());
		// Full screen follows on its own once playback has begun, with the video at the full 1280
		// width.
		until("full screen", () -> MainActivity.viedoSwapFlag, 15000);
		assertEquals(1280, a.findViewById(R.id.videoRelativeLayout).getLayoutParams().width);
	}

	/**
	 * Wraps the media info provider already installed in ShadowMediaPlayer, read reflectively from
	 * its private static Optional field; Optional.get throws if none has been set.
	 */
	private static void stall(String... urls) throws Exception {
		Field pf = ShadowMediaPlayer.class.getDeclaredField("mediaInfoProvider");
		pf.setAccessible(true);
		@SuppressWarnings("unchecked")
		ShadowMediaPlayer.MediaInfoProvider served = ((Optional<ShadowMediaPlayer.MediaInfoProvider>) pf.get(null)).get();
		List<DataSource> l = new ArrayList<DataSource>();
		for (String u : urls) {
			l.add(DataSource.toDataSource(u));
		}
		// 这些源能连上却一直不开始播放
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			ShadowMediaPlayer.MediaInfo m = served.get(ds);
			// MediaInfo(0, -1) is duration 0 with preparation delay -1, which Robolectric treats
			// as never finishing prepare. Every other URL keeps the wrapped provider's answer.
			return l.contains(ds) ? new ShadowMediaPlayer.MediaInfo(0, -1) : m;
		});
	}

	@Test
	public void m3_aPlayerErrorMovesToTheNextSourceAfterItsDelay() {
		launch();
		until("cctv1 plays", () -> PlayLive.PLAY, 3000);
		PlayLive p = ReflectionHelpers.getField(a, "playLive");
		// Error code 1 with extra -1004 are Android's MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
		shadowOf(p.mMediaPlayer).invokeErrorListener(1, -1004);
		until("source 2 tried", () -> "http://stream.backup.example/live/cctv1.m3u8".equals(Start.lastPlayed()), 3000);
		// Source 2 of channel 001 cannot play in this setup either, so the player wraps round to
		// source 1 and plays it.
		until("back on source 1", () -> LIVE1.equals(Start.lastPlayed()) && PlayLive.PLAY, 3000);
	}

	// ---- M4 全屏：上下换台、左右换源、确认键比例、菜单信息、返回 ----

	@Test
	public void m4_fullScreenKeys() throws Exception {
		launch();
		fullScreen();
		// The hint shows the current source and the count; channel 001 has two.
		assertEquals("左右键切换信号源 ( 1/2 )", txt(R.id.channePlayTextViewhit));
		assertEquals("按菜单键观看一周回播", txt(R.id.channePlayTextViewhit_oneday));
		key(KeyEvent.KEYCODE_DPAD_UP);
		// Up in full screen moves to the next channel, 002, whose first source fails, so it
		// settles on source 2 of 2.
		until("channel 002 on its working source",
				() -> "http://stream.tvsource.example/live/cctv2.m3u8".equals(Start.lastPlayed()), 3000);
		assertEquals("cctv2中央二台", playing());
		assertEquals("左右键切换信号源 ( 2/2 )", txt(R.id.channePlayTextViewhit));
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		until("channel 001", () -> LIVE1.equals(Start.lastPlayed()), 3000);
		key(KeyEvent.KEYCODE_DPAD_LEFT); // 从第一个源向左绕到最后一个，它放不了又换回第一个
		until("back on source 1", () -> txt(R.id.channePlayTextViewhit).contains("1/2"), 3000);
		assertEquals("当前信号源无法播放，正在切换下一个源", txt(R.id.errorTextView));
		// Centre cycles the aspect ratio. 4:3 narrows the video to 960, and two more presses
		// return to 全屏, so the cycle has three steps.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("4：3", txt(R.id.bilie_text));
		assertEquals(960, a.findViewById(R.id.videoRelativeLayout).getLayoutParams().width);
		key(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("全屏", txt(R.id.bilie_text));
		// Three ups from 001 pass 002 and 003 and end on 004.
		key(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("cctv4中央四台", playing());
		View info = a.findViewById(R.id.channelInfoLinearLayout);
		// In full screen the first menu press hides the live info panel and the second shows it
		// again.
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.GONE, info.getVisibility());
		key(KeyEvent.KEYCODE_MENU);
		assertEquals(View.VISIBLE, info.getVisibility());
		// Back is only pressed in full screen, where it returns to the 888-wide small window
		// rather than starting the exit.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(MainActivity.viedoSwapFlag);
		assertEquals(888, a.findViewById(R.id.videoRelativeLayout).getLayoutParams().width);
	}

	// ---- M5 数字键选台 ----

	@Test
	public void m5_threeDigitsTuneAndAnInvalidNumberIsReported() {
		launch();
		// Three digits are shown as "005" and tune after a delay, switching the type to the one
		// that holds channel 005.
		key(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_5);
		assertEquals("005", txt(R.id.numSelTextView));
		until("channel 005", () -> "湖南卫视".equals(playing()), 6000);
		assertEquals("卫视频道", txt(R.id.typeTextView));
		until("hunan plays", () -> "http://stream.tvsource.example/live/hunan.m3u8".equals(Start.lastPlayed()), 3000);
		// An unknown number shows 无效频道号 and leaves the current channel playing.
		key(KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
		until("invalid", () -> txt(R.id.numSelTextView).equals("无效频道号"), 6000);
		assertEquals("湖南卫视", playing());
	}

	@Test
	public void numberKeys_aFourthDigitStartsANewNumber() {
		launch();
		// After three digits, 123, the fourth digit starts a new number; 4 is shown zero-padded as
		// "004".
		key(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4);
		assertEquals("004", txt(R.id.numSelTextView));
		until("channel 004", () -> "cctv4中央四台".equals(playing()), 6000);
	}

	// ---- M6 菜单键收藏 ----

	@Test
	public void m6_menuTogglesTheFavourite() {
		launch();
		// In the small window menu toggles the favourite of the highlighted channel, vid "1".
		key(KeyEvent.KEYCODE_MENU);
		assertEquals("收藏成功", toast());
		assertTrue(db().isCollect("1"));
		assertEquals("按菜单键取消收藏", txt(R.id.channelcol_hit));
		// Left from 央视频道 wraps back to 我的收藏, which now lists the new favourite; removing it
		// empties that list at once.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("我的收藏", txt(R.id.typeTextView));
		assertEquals(1, list().getCount());
		key(KeyEvent.KEYCODE_MENU);
		assertEquals("已取消收藏", toast());
		assertFalse(db().isCollect("1"));
		assertEquals(0, list().getCount());
	}

	// ---- M7 回播 ----

	private String row(ListView l, int i) {
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.huiboview_item_name)).getText().toString();
	}

	@Test
	public void m7_catchUpDaysProgrammesSegmentsSeekPauseAndBackToLive() {
		launch();
		until("cctv1 plays", () -> PlayLive.PLAY, 3000);
		fullScreen();
		// Menu in full screen opens catch-up for the current channel, with one button per day
		// (today, then 昨天).
		key(KeyEvent.KEYCODE_MENU);
		ListView l = a.findViewById(R.id.channelEpgListView_huibo);
		until("today's programmes", () -> l.getCount() == 4, 5000);
		android.view.ViewGroup days = a.findViewById(R.id.channelpalydaylinear_huibo);
		assertEquals(2, days.getChildCount());
		assertEquals("昨天", ((TextView) days.getChildAt(1).findViewById(R.id.huiboview_btn)).getText().toString());
		// Right selects yesterday; its first row is a placeholder for a slot with no programme.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		until("yesterday", () -> l.getCount() == 4 && row(l, 0).endsWith("此时段暂无节目提供"), 5000);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(row(l, 1).endsWith("新闻30分"));
		// Down to row 1 and centre plays 新闻30分, starting from its first segment.
		key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		until("segment 1", () -> a.isplay, 5000);
		assertEquals("http://stream.tvsource.example/huibo/cctv1-t1-1.m3u8", Start.lastPlayed());
		assertEquals("新闻30分", txt(R.id.playmv_seekCTime_name));
		// A total of 01:00:00 is the programme length, 3600000 ms, from the play data.
		until("total time known", () -> txt(R.id.playmv_seekCTime).equals("/01:00:00"), 3000);
		// 按住右键：进度走到 570/1000，落在第二段的 252 秒处
		for (int i = 0; i < 35; i++) {
			// Every event carries repeat count i, so the 35 presses count as one held key.
			// 570/1000 of 3600 s is 2052 s; minus the 1800 s first segment, that leaves 252 s into
			// segment 2.
			a.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, i));
		}
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		SeekBar bar = a.findViewById(R.id.playmv_Seek);
		assertEquals(570, bar.getProgress());
		until("segment 2", () -> "http://stream.tvsource.example/huibo/cctv1-t1-2.m3u8".equals(Start.lastPlayed()) && a.isplay, 5000);
		// 拖动时时间是黄色的预览，播放后每秒以白色显示实际位置：00:34:12 起（修正前从第二段开头 00:30:00 播）
		TextView at = a.findViewById(R.id.playmv_seekCTime_p);
		// White text means the position has been read from the player again rather than shown as
		// the drag preview.
		until("position polled again", () -> at.getCurrentTextColor() == Color.WHITE, 9000);
		// The prefix allows any second from 00:34:10 to 00:34:19, since some playback time passes
		// before the poll; 2052 s is 00:34:12.
		assertTrue(at.getText().toString(), at.getText().toString().startsWith("00:34:1"));
		// Centre during catch-up toggles pause, showing and hiding the pause icon.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(a.findViewById(R.id.playmv_pause).isShown());
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(a.findViewById(R.id.playmv_pause).isShown());
		// 第二段播完：提示播放完毕，回播菜单重新打开；选今天的第一行（直播）回到直播
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1560));
		Start.idle(300);
		assertTrue(a.findViewById(R.id.channelInfoLinearLayout_huibo).isShown());
		ImageView over = ShadowToast.getLatestToast().getView().findViewById(R.id.set_message);
		assertEquals(R.drawable.play_over_icon, shadowOf(over.getDrawable()).getCreatedFromResId());
		// Up to row 0 of today, the live row, and centre returns to live playback of channel 001.
		key(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		until("live again", () -> LIVE1.equals(Start.lastPlayed()), 3000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.zhibo_flagview_iamge).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.channelInfoLinearLayout).getVisibility());
	}

	@Test
	public void catchUp_pickedWhileLiveIsPreparingKeepsPlaying() throws Exception {
		// Both sources of channel 001 stall, so live playback never starts while catch-up is
		// chosen.
		stall(LIVE1, "http://stream.backup.example/live/cctv1.m3u8");
		launch();
		fullScreen();
		key(KeyEvent.KEYCODE_MENU);
		ListView l = a.findViewById(R.id.channelEpgListView_huibo);
		until("today's programmes", () -> l.getCount() == 4, 5000);
		key(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		until("新闻30分", () -> a.isplay, 5000);
		// 直播源一直没开始播放，它的 10 秒换源不接管回播
		Start.idle(10500);
		assertEquals("http://stream.tvsource.example/huibo/cctv1-t1-1.m3u8", Start.lastPlayed());
		assertTrue(a.isplay);
	}

	@Test
	public void catchUp_withoutDataGoesBackToLive() {
		launch();
		// Row 0 of 卫视频道 is 湖南卫视, which has no catch-up data, so menu falls back to live on the
		// same channel.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		list().performItemClick(null, 0, 0);
		fullScreen();
		key(KeyEvent.KEYCODE_MENU);
		until("back to live", () -> a.findViewById(R.id.zhibo_flagview_iamge).getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.GONE, a.findViewById(R.id.channelInfoLinearLayout_huibo).getVisibility());
		assertEquals("湖南卫视", playing());
	}

	// ---- M8 广播与启动参数 ----

	@Test
	public void m8_broadcastsAndASpokenNameAtLaunch() {
		// A launch extra tv picks a channel by name; 中央二台 matches cctv2中央二台 at row 1.
		launch("tv", "中央二台");
		until("cctv2", () -> "cctv2中央二台".equals(playing()), 3000);
		until("highlight", () -> list().getSelectedItemPosition() == 1, 3000);
		// The broadcast lorvavik_online_tv selects by name and switches the type; lorvavik_wx_tv
		// selects by vid, where "6" is 浙江卫视.
		Intent b = new Intent("lorvavik_online_tv").putExtra("tv", "湖南卫视");
		RuntimeEnvironment.getApplication().sendBroadcast(b);
		until("hunan", () -> "湖南卫视".equals(playing()), 3000);
		assertEquals("卫视频道", txt(R.id.typeTextView));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lorvavik_wx_tv").putExtra("vid", "6"));
		until("zhejiang", () -> "浙江卫视".equals(playing()), 3000);
	}

	@Test
	public void m8_vidAtLaunch() {
		launch("vid", "7");
		until("dongfang", () -> "东方卫视".equals(playing()), 3000);
		assertEquals("卫视频道", txt(R.id.typeTextView));
	}

	// ---- M9 下次启动回到上次的频道 ----

	@Test
	public void m9_theLastChannelIsReopenedAtTheNextStart() throws Exception {
		launch();
		// The channel chosen before the process ends must be reopened on the next launch, in its
		// type and at its row.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("lorvavik_wx_tv").putExtra("vid", "6"));
		until("zhejiang", () -> "浙江卫视".equals(playing()), 3000);
		endProcess();
		launch();
		until("zhejiang again", () -> "浙江卫视".equals(playing()), 3000);
		assertEquals("卫视频道", txt(R.id.typeTextView));
		// 浙江卫视 is row 1 of 卫视频道.
		until("highlight", () -> list().getSelectedItemPosition() == 1, 3000);
		until("plays", () -> "http://stream.tvsource.example/live/zhejiang.m3u8".equals(Start.lastPlayed()), 3000);
	}

	// ---- 解析与存储的规则 ----

	private static ArrayList<LiveType> parse(String xml) {
		// Parses UTF-8 bytes of the string, matching the Chinese names in the sample XML.
		return new XmlPullPaser().getLiveType(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The name includes spaces and a hyphen, which the parser drops: "cctv - 1 综合" becomes
	 * cctv1综合.
	 */
	private static final String CH1 = "<channel id=\"1\" vid=\"v1\" hd=\"1\" free=\"1\" icon=\"i1\" name=\"cctv - 1 综合\" number=\"001\" huibo=\"k1\">\n";

	@Test
	public void parse_typesChannelsAddressesEpgAndUrls() {
		ArrayList<LiveType> l = parse("<tvlist>\n<icon_url>http://i.example/</icon_url>\n<huibo_url>http://h.example/?key=</huibo_url>\n"
				+ "<liveType name=\"央视\">\n" + CH1
				+ "<addressInfo id=\"1\" url=\"http://a/1\" source=\"s1\"/>\n<addressInfo id=\"2\" url=\"http://a/2\" source=\"s2\"/>\n"
				+ "<epg>[{\"time\":\"2026-01-01 08:00:00\",\"name\":\"早间\"},{\"time\":\"2026-01-01 09:00:00\",\"name\":\"新闻\"}]</epg>\n"
				+ "</channel>\n</liveType>\n<liveType name=\"卫视\">\n"
				+ "<channel id=\"2\" vid=\"v2\" hd=\"0\" free=\"1\" name=\"湖南卫视\" number=\"002\" huibo=\"\">\n"
				+ "<addressInfo id=\"1\" url=\"http://b/1\"/>\n<epg>null</epg>\n</channel>\n</liveType>\n</tvlist>");
		assertEquals(2, l.size());
		assertEquals("卫视", l.get(1).getName());
		Channel c = l.get(0).getChannelList().get(0);
		assertEquals("cctv1综合", c.getName());
		assertEquals(0, c.getType());
		// Addresses keep document order, so index 1 is the second addressInfo.
		assertEquals("http://a/2", c.getAddressInfoList().get(1).getUrl());
		assertEquals("新闻", c.getEpgList().get(1).getName());
		Channel c2 = l.get(1).getChannelList().get(0);
		assertEquals(1, c2.getType());
		// An epg body of null yields an empty list, not null.
		assertEquals(0, c2.getEpgList().size());
		// Top-level icon_url and huibo_url are stored in static fields, not in the returned types.
		assertEquals("http://h.example/?key=", XmlPullPaser.huibo_url);
		assertEquals("http://i.example/", StaticParms.iconUrl);
	}

	@Test
	public void parse_readsTheEventsRightAfterChannelAndEpgAndStopsAtABadNumber() {
		// 没有换行时，<channel> 之后的第一个地址和 <epg> 之后的 </channel> 也要读到
		ArrayList<LiveType> l = parse("<tvlist><liveType name=\"a\">\n" + CH1.trim()
				+ "<addressInfo id=\"1\" url=\"http://a/1\"/>\n<addressInfo id=\"2\" url=\"http://a/2\"/>\n<epg>[]</epg></channel>\n</liveType>\n"
				+ "<liveType name=\"b\">\n<channel id=\"x\" vid=\"v\" hd=\"1\" free=\"1\" name=\"n\" number=\"002\">\n</channel>\n</liveType></tvlist>");
		assertEquals(2, l.get(0).getChannelList().get(0).getAddressInfoList().size());
		assertEquals("http://a/1", l.get(0).getChannelList().get(0).getAddressInfoList().get(0).getUrl());
		// 非数字的 id 结束解析：只留下已完成的类型
		assertEquals(1, l.size());
	}

	@Test
	public void catchUpXml_daysUrlsProgrammesAndSegments_missingGivesNull() {
		// The catch-up index gives two days, the base URLs for day and play requests, and the
		// programme list; the play request then gives total and per-segment durations as strings.
		DataSet d = Util.getDataSet(RuntimeEnvironment.getApplication(), "http://api.tvlist.example/huibo.php?key=cctv1");
		assertEquals(2, d.getDatelistInfo_list().size());
		assertEquals("1", d.getDatelistInfo_list().get(1).getVal());
		assertEquals("http://api.tvlist.example/huibo/day.php?key=cctv1&day=", d.getDate_base_url());
		assertEquals("http://api.tvlist.example/huibo/play.php?src=", d.getPlay_base_url());
		assertEquals("cctv1-t2", d.getHuibolistInfo_list().get(2).getSrc());
		DataSet p = Util.getDataSet(RuntimeEnvironment.getApplication(), d.getPlay_base_url() + "cctv1-t1&oemid=x&from=android");
		assertEquals("3600000", p.getDuration());
		assertEquals("1800000", p.getPlayUrlInfo_list().get(1).getDuration());
		// An unknown key and a string that is not a URL both return null rather than throwing.
		assertNull(Util.getDataSet(RuntimeEnvironment.getApplication(), "http://api.tvlist.example/huibo.php?key=none"));
		assertNull(Util.getDataSet(RuntimeEnvironment.getApplication(), "not a url"));
	}

	@Test
	public void listCache_roundTripsAndACorruptFileGivesNull() throws Exception {
		ArrayList<LiveType> l = parse("<tvlist>\n<liveType name=\"a\">\n" + CH1 + "</channel>\n</liveType>\n</tvlist>");
		// Write then read of the list cache must round-trip names; overwriting the file with text
		// that is not a serialized list makes the read return null.
		MainActivity.setLocalObject(RuntimeEnvironment.getApplication(), l);
		assertEquals("cctv1综合", MainActivity.getLocalObject(RuntimeEnvironment.getApplication()).get(0)
				.getChannelList().get(0).getName());
		try (FileOutputStream o = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tvList.out"))) {
			o.write("broken".getBytes());
		}
		assertNull(MainActivity.getLocalObject(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void db_insertsOnceThenUpdatesOnlyTheNamedColumn() {
		// Worked sequence: the row starts as favourite with playid 1, the second call sets playid
		// to 0, and the third clears iscol and leaves playid at 0.
		db().upCollect("v1", 1, true, false);
		db().upCollect("v1", 0, false, true); // 只改 playid
		assertTrue(db().isCollect("v1"));
		db().upCollect("v1", 5, false, false); // 只改 iscol
		ArrayList<DBInfo> rows = db().queryDBInfoList();
		assertEquals(1, rows.size());
		assertEquals(0, rows.get(0).getPlayid());
		assertFalse(rows.get(0).isIscol());
		assertFalse(db().isCollect("unknown"));
		// Inserting a vid that already has a row adds nothing and returns 0.
		assertEquals(0, db().insertdata(new DBInfo("v1", 3, true)));
	}

	@Test
	public void time_elapsedClockAndWeekdayAcrossNewYear() {
		// 3723000 ms is 3723 s, which is 1 h 2 min 3 s.
		assertEquals("01:02:03", Util.timeToStr(3723000));
		// 90000000 ms is 25 h, shown as 01:00:00, so hours wrap past 24.
		assertEquals("01:00:00", Util.timeToStr(90000000));
		int y = Calendar.getInstance().get(Calendar.YEAR);
		// The second date is the reference: 12-31 seen from 01-01 falls in the previous year,
		// 01-01 seen from 12-31 in the next, and anything else in the current year.
		assertEquals(weekName(y - 1, 12, 31), Util.getWeek("12-31", "01-01", RuntimeEnvironment.getApplication()));
		assertEquals(weekName(y + 1, 1, 1), Util.getWeek("01-01", "12-31", RuntimeEnvironment.getApplication()));
		assertEquals(weekName(y, 3, 2), Util.getWeek("03-02", "03-03", RuntimeEnvironment.getApplication()));
	}

	private static String weekName(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, day);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the index minus one.
		return new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" }[c.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
