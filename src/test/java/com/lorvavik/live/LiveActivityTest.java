/*
 * Robolectric tests that run LiveActivity as a TV box would, on a 1280×720 landscape screen:
 * launch builds the activity with optional extras and waits until the welcome view is gone, key
 * sends remote keys through the window so focus moves as on a device, and awaitPlayed polls what
 * the player was last given. tearDown destroys the activity and empties the shared TelevisionData
 * maps so no test sees an earlier one's channels. Later tests check the list, catch-up and
 * playlist parsing, the SQLite stores, the player factory and small tools directly.
 */
package com.lorvavik.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvavik.gl.mediaplayer.AndroidMediaPlayer;
import com.lorvavik.gl.mediaplayer.IMediaPlayer;
import com.lorvavik.gl.mediaplayer.MediaPlayerFactory;
import com.lorvavik.gl.mediaplayer.VLCMediaPlayer;
import com.lorvavik.live.activity.LiveActivity;
import com.lorvavik.live.activity.TestActivity;
import com.lorvavik.live.bean.Channel;
import com.lorvavik.live.bean.HuiboPlayState;
import com.lorvavik.live.bean.Television;
import com.lorvavik.live.dao.DataChannelUtilImpl;
import com.lorvavik.live.dao.DataCollectionUtils;
import com.lorvavik.live.data.Address;
import com.lorvavik.live.data.TelevisionData;
import com.lorvavik.live.tool.AddressInfo;
import com.lorvavik.live.tool.MyDialog;
import com.lorvavik.live.tool.P2PTool;
import com.lorvavik.live.tool.TelevisionConfig;
import com.lorvavik.live.tool.WebJsView;
import com.lorvavik.live.view.BufferView;
import com.lorvavik.live.view.IVideoView;
import com.lorvavik.live.xml.TelevitionXmlPull;
import com.nornevio.activity.R;
import com.nornevio.example.Start;

import backend.Backend;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The qualifiers fix the screen at 1280×720 dp, landscape, mdpi; the 4:3 layout sizes checked in
 * the menu test follow from these numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveActivityTest {

	// ---- the host's part: launch as the box does, remote keys through the window ----

	private static final String CCTV1 = "http://stream.tvsource.example/live/cctv1.m3u8";
	/**
	 * Expected addresses of channels 5 and 6 in the backend's channel list.
	 */
	private static final String HUNAN = "http://stream.tvsource.example/live/hunan.m3u8";
	private static final String ZHEJIANG = "http://stream.tvsource.example/live/zhejiang.m3u8";
	private static final String SEG = "stream.tvsource.example/huibo/";
	/**
	 * Set by launch and used by tearDown and restart; tests that keep their own local controller
	 * leave it alone.
	 */
	private ActivityController<LiveActivity> c;

	/** Each start is a new process on the box: no activity or parsed list is left from the last test. */
	@After
	public void tearDown() {
		// Skips the shutdown when the last activity was already destroyed, since driving a
		// destroyed controller again would fail.
		if (c != null && !c.get().isDestroyed()) {
			c.pause().stop().destroy();
		}
		// The parsed channel data lives in a singleton, so it would carry over into the next test
		// unless cleared.
		TelevisionData d = TelevisionData.getInstant();
		d.televisions.clear();
		d.channels.clear();
		d.numChannels.clear();
	}

	/** Starts LiveActivity with the backend (extras as key, value pairs) and lets the list load. */
	private LiveActivity launch(String... extras) {
		Start.host();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class);
		// Extras come in key, value pairs; an odd count would run past the end of the array.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		// setup takes the activity through create, start and resume and makes it visible.
		c = Robolectric.buildActivity(LiveActivity.class, i).setup();
		c.windowFocusChanged(true);
		Start.surfaces(c.get());
		// Up to 100 waits of 100 ms, so at most 10 s for the welcome view to go.
		for (int k = 0; k < 100 && shown(c.get(), R.id.rela_login); k++) {
			Start.idle(100); // the list comes, then the first play hides the welcome view
		}
		// Extra time after the welcome view hides, so the views of the first play can settle.
		Start.idle(600);
		return c.get();
	}

	/** A remote key as the device delivers it: through the window, so focus moves as on a box. */
	private static void key(Activity a, int... codes) {
		for (int code : codes) {
			long t = SystemClock.uptimeMillis();
			// Down, then the looper runs, then up, so whatever reacts to key-down has run before
			// key-up arrives; 300 ms follow each key.
			a.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
			ShadowLooper.idleMainLooper();
			a.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
			Start.idle(300);
		}
	}

	/** Waits up to 12 s for the player to be handed url. */
	private static void awaitPlayed(String url) {
		// 120 waits of 100 ms make the 12 s limit; the assert then reports the last address
		// actually played.
		for (int i = 0; i < 120 && !url.equals(Start.lastPlayed()); i++) {
			Start.idle(100);
		}
		assertEquals(url, Start.lastPlayed());
	}

	private static boolean shown(Activity a, int id) {
		// isShown is false when the view or any ancestor is hidden, so it checks what is really
		// visible.
		return a.findViewById(id).isShown();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Reads the message view inside the app's own toast layout; returns null when no toast has
		// been shown yet.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast_msg)).getText().toString();
	}

	private static IMediaPlayer player(Activity a, int id) {
		// The player is a private field of the video view, read by reflection; it is null once the
		// view has released it.
		return ReflectionHelpers.getField(a.findViewById(id), "mMediaPlayer");
	}

	private void restart(String... extras) {
		// The old activity is fully destroyed and given 300 ms before the new one starts, as when
		// the app is started again.
		c.pause().stop().destroy();
		Start.idle(300);
		launch(extras);
	}

	// ---- L1: start ----

	@Test
	public void l1_offlineShowsDialogWhoseButtonCloses() {
		// Built without Start.host, so no channel list arrives and the network failure dialog
		// appears over the welcome view with the version text.
		ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class).setup();
		LiveActivity a = c.get();
		assertTrue(shown(a, R.id.img_welcome));
		assertEquals("版本：1.0", text(a, R.id.tv_version));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("网络连接失败，请检查网络后重试",
				((TextView) d.findViewById(R.id.tv_mydialog_message)).getText().toString());
		((MyDialog) d).setOnKeyListener((dialog, code, event) -> false);
		// The dialog button finishes the activity.
		d.findViewById(R.id.mydialog_btn).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void l1_listMissingOnlineShowsTheSameDialog() {
		Start.host();
		// Removing only the list request from the backend gives the same failure while everything
		// else answers.
		Backend.remove("api.tvsource.example/?s=xml-android_tvout-userid-USER_ID-oemid-OEM_ID-from-android---");
		ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class).setup();
		// After 1.5 s the dialog is up and the welcome view is still showing.
		Start.idle(1500);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shown(c.get(), R.id.rela_login));
	}

	// ---- L2, L3: list, EPG, catch-up info, SQLite; first channel plays ----

	@Test
	public void l2_l3_listLoadsAndFirstChannelPlaysWithLiveMark() {
		// With the list loaded the welcome view is gone, the category and channel texts appear and
		// channel 001 plays.
		LiveActivity a = launch();
		assertFalse(shown(a, R.id.rela_login));
		String t = Start.texts(a);
		assertTrue(t, t.contains("央视频道 | 卫视频道 | 全部频道 | 001 | cctv1 中央一台 | 动物世界 | 002"));
		assertEquals(CCTV1, Start.lastPlayed());
		// The live mark shows right after the first play and is hidden again after 3 s; the
		// loading view is not shown.
		assertTrue(shown(a, R.id.img_zhibo_or_huibo));
		assertFalse(shown(a, R.id.linear_loading));
		Start.idle(3000);
		assertFalse(shown(a, R.id.img_zhibo_or_huibo));
		// The parsed list gives channel "1" two catch-up days.
		assertEquals(2, TelevisionData.getInstant().channels.get("1").huiboInfos.size());
		// The channels are also stored in SQLite, where channel "5" has the Hunan address as its
		// first.
		assertEquals(HUNAN, new DataChannelUtilImpl(a).getChannelUrlById("5"));
	}

	// ---- L4, L5: channel up/down with the info panel, number keys ----

	@Test
	public void l4_channelUpDownShowsInfoPanel() {
		LiveActivity a = launch();
		// Back first closes the channel list that is open after launch, so arrow keys change
		// channel.
		key(a, KeyEvent.KEYCODE_BACK);
		Start.idle(600);
		key(a, KeyEvent.KEYCODE_DPAD_UP);
		// The 2.5 s wait lets the info panel fill with number, name, source count and programme
		// names.
		Start.idle(2500);
		String t = Start.texts(a);
		assertTrue(t, t.contains("002 | cctv2 中央二台 | 源1/2 | 生财有道 | 对话"));
		assertTrue(shown(a, R.id.img_progress_line));
		// The info panel also loads the channel icon.
		assertNotNull(((android.widget.ImageView) a.findViewById(R.id.img_channel_icon)).getDrawable());
		key(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		Start.idle(800);
		// Two steps down from 002 should end on 007, playing its address.
		assertEquals("007", text(a, R.id.tv_number));
		assertTrue(Start.lastPlayed().endsWith("dongfang.m3u8"));
	}

	@Test
	public void l5_numberKeysTuneAndUnknownNumberToasts() {
		LiveActivity a = launch();
		key(a, KeyEvent.KEYCODE_5);
		// A digit shows the number-entry view at once; the channel changes afterwards.
		assertTrue(shown(a, R.id.img_skip_3));
		awaitPlayed(HUNAN);
		// 99 does not exist: after the wait a toast says so and playback stays on Hunan.
		key(a, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_9);
		Start.idle(4800);
		assertEquals("该频道不存在", toast());
		assertEquals(HUNAN, Start.lastPlayed());
	}

	// ---- L6: sources ----

	@Test
	public void l6_sourcesSwitchByKeyErrorTimeoutAndSingleSourceToasts() {
		LiveActivity a = launch();
		key(a, KeyEvent.KEYCODE_BACK);
		Start.idle(600);
		// Right switches to the next source; the reminder shows it as source 2 of 2.
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("正在切换源  2/2", text(a, R.id.tv_reminds_msg));
		Start.idle(800);
		assertEquals("http://stream.backup.example/live/cctv1.m3u8", Start.lastPlayed());
		// Starting from the backup address, playback returns to the first address.
		awaitPlayed(CCTV1); // the backup address never prepares: the 5 s timeout moves on
		// a decoder error while playing moves on at once
		IMediaPlayer.OnErrorListener onError = ReflectionHelpers.getField(a.findViewById(R.id.ivideoview),
				"mOnErrorListener");
		onError.onError(player(a, R.id.ivideoview), 1, -1004);
		Start.idle(800);
		assertEquals("http://stream.backup.example/live/cctv1.m3u8", Start.lastPlayed());
		// Channel 4 has one source, so left only shows a toast and keeps playing.
		key(a, KeyEvent.KEYCODE_4);
		awaitPlayed("http://stream.tvsource.example/live/cctv4.m3u8");
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("该频道没有其他可用的源", toast());
	}

	// ---- L7: the channel list ----

	@Test
	public void l7_channelListCollectionCategoriesProgrammesAndWeeks() {
		LiveActivity a = launch();
		// Left opens the channel list, and up moves to the favourites category, which is empty, so
		// its empty-state text shows.
		key(a, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP);
		Start.idle(800);
		assertEquals("我的收藏", text(a, R.id.tv_title));
		assertTrue(shown(a, R.id.tv_not_collect));
		// Three steps down reach the satellite category.
		key(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
		Start.idle(800);
		assertEquals("卫视频道", text(a, R.id.tv_title));
		// Right moves into its channels and centre plays the first, Hunan.
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER);
		Start.idle(800);
		assertEquals(HUNAN, Start.lastPlayed());
		// Right again opens that channel's programme guide.
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		Start.idle(800);
		assertTrue(Start.texts(a).contains("快乐大本营"));
		// cctv1: stored catch-up days above the live row, the date bar and the week buttons
		key(a, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP);
		Start.idle(800);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		Start.idle(1500);
		ListView programmes = a.findViewById(R.id.listview_programme);
		// Nine rows, with the sixth-from-zero row selected.
		assertEquals(9, programmes.getCount());
		assertEquals(6, programmes.getSelectedItemPosition());
		// Four steps up from the selected row leave the rows for the date bar.
		key(a, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
		Start.idle(1200);
		assertTrue(shown(a, R.id.linear_date));
		// Right moves focus from the first week button to the second, and the first button's label
		// starts with today's date as MM-dd.
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(a.findViewById(R.id.bt_huibo_week1).isFocused());
		assertTrue(text(a, R.id.bt_huibo_week0).startsWith(
				new java.text.SimpleDateFormat("MM-dd").format(new java.util.Date())));
		// 湖南卫视 (no stored days) keeps its programme guide after another channel's list opened
		assertFalse(TelevisionData.getInstant().channels.get("5").todayInfos.isEmpty());
	}

	@Test
	public void l7_theDateBarFollowsTheRowsAfterAChannelWithMoreDays() {
		Start.host();
		String api = "api.veryhd.net/api/huibo/";
		StringBuilder days = new StringBuilder();
		// Seven day entries, 0 to 6; days 2 to 6 each get their own day list with one programme.
		for (int d = 0; d < 7; d++) {
			days.append("<date name=\"{{MD-").append(d).append("}}\" val=\"").append(d).append("\"/>");
			if (d > 1) {
				Backend.put(api + "day.php?key=cctv2&day=" + d,
						"<huibolist><huibo time=\"20:00\" title=\"天气预报\" src=\"cctv2-y20\"/></huibolist>");
			}
		}
		// cctv2's catch-up reply lists the seven days, the day and play base addresses, and one
		// programme.
		Backend.put(api + "huibo.php?key=cctv2", "<huibolist><datelist cur=\"{{MD}}\">" + days
				+ "</datelist><date_base_url>http://" + api + "day.php?key=cctv2&amp;day=</date_base_url>"
				+ "<play_base_url>http://" + api + "play.php?src=</play_base_url>"
				+ "<huibo time=\"{{CLOCK-1}}\" title=\"交易时间\" src=\"cctv2-t1\"/></huibolist>");
		LiveActivity a = launch();
		// Opening cctv2's programmes first loads its seven days.
		key(a, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT); // cctv2: seven days
		Start.idle(1500);
		// Then cctv1, which has only two days, is opened.
		key(a, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT); // cctv1: two
		Start.idle(1500);
		key(a, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP);
		Start.idle(1200);
		assertTrue(shown(a, R.id.linear_date));
		// With fewer days the date bar must follow cctv1's rows: weekIndex 1 means yesterday.
		assertEquals(1, (int) ReflectionHelpers.getField(a, "weekIndex")); // row 2 is yesterday's
	}

	// ---- L8: catch-up ----

	@Test
	public void l8_catchUpPlaysSegmentsSeeksAndGoesOnToTheNextProgramme() {
		LiveActivity a = launch();
		// short catch-up recordings so that their ends come within the test
		Backend.put(SEG + "cctv1-t2-1.m3u8", "#EXTM3U\n#EXTINF:5,\ns.ts\n#EXT-X-ENDLIST\n");
		Backend.put(SEG + "cctv1-t1-1.m3u8", "#EXTM3U\n#EXTINF:5,\ns.ts\n#EXT-X-ENDLIST\n");
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		Start.idle(1500);
		// Up twice, then centre, picks 今日说法, whose first segment plays.
		key(a, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		Start.idle(1500);
		assertEquals("http://" + SEG + "cctv1-t2-1.m3u8", Start.lastPlayed());
		// Back closes the list; playback continues and later moves on by itself.
		key(a, KeyEvent.KEYCODE_BACK);
		awaitPlayed("http://" + SEG + "cctv1-t1-1.m3u8"); // 今日说法 ends: 新闻30分 follows
		awaitPlayed("http://" + SEG + "cctv1-t1-2.m3u8"); // its first segment ends: the second follows
		Start.idle(800);
		assertTrue(shown(a, R.id.video_seekbar_view_rela_layout));
		// The programme is one hour long, and the bar stands half way at the start of its second
		// segment.
		assertEquals("/01:00:00", text(a, R.id.tv_video_total_time));
		SeekBar bar = a.findViewById(R.id.video_seekbar);
		assertEquals(500, bar.getProgress(), 3);
		// The first segment now lasts 1800 s, so a seek into it lands on a real position.
		Backend.put(SEG + "cctv1-t1-1.m3u8", "#EXTM3U\n#EXTINF:1800,\ns.ts\n#EXT-X-ENDLIST\n");
		key(a, KeyEvent.KEYCODE_DPAD_LEFT); // 7 units back: into the first segment
		// The bar has 1000 units over one hour, 3.6 s each: 7 units back from 500 gives 493.
		assertEquals(493, bar.getProgress(), 3);
		awaitPlayed("http://" + SEG + "cctv1-t1-1.m3u8");
		Start.idle(800);
		// 493 × 3600 ms = 1 774 800 ms; the position may be off by up to 15 s.
		assertEquals(1774800, ((IVideoView) a.findViewById(R.id.ivideoview)).getCurrentPosition(), 15000);
		// L13 on catch-up: back leaves it for live with a toast
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(shown(a, R.id.video_seekbar_view_rela_layout));
		key(a, KeyEvent.KEYCODE_BACK);
		Start.idle(800);
		assertEquals("返回直播", toast());
		assertEquals(CCTV1, Start.lastPlayed());
	}

	@Test
	public void l8_seekBarTimeCountsEachSpanOnce() {
		LiveActivity a = launch();
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		Start.idle(1500);
		key(a, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		awaitPlayed("http://" + SEG + "cctv1-t2-1.m3u8");
		Start.idle(1000);
		// closing the list shows the seek bar; each showing adds only the time since the last one
		for (int i = 0; i < 3; i++) {
			key(a, KeyEvent.KEYCODE_BACK);
			assertTrue(shown(a, R.id.video_seekbar_view_rela_layout));
			Start.idle(2000);
			key(a, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER);
		}
		key(a, KeyEvent.KEYCODE_BACK);
		String t = text(a, R.id.tv_video_current_time);
		// The HH:mm:ss strings have fixed width, so comparing them as strings compares times;
		// three showings about 2 s apart should give 7 to 16 s.
		assertTrue(t, t.compareTo("00:00:07") >= 0 && t.compareTo("00:00:16") <= 0);
	}

	@Test
	public void l8_afterTheNewestCatchUpProgrammeTheOldestFollows() {
		LiveActivity a = launch();
		// Both segments of 新闻30分 are made short so the programme ends quickly.
		Backend.put(SEG + "cctv1-t1-1.m3u8", "#EXTM3U\n#EXTINF:5,\ns.ts\n#EXT-X-ENDLIST\n");
		Backend.put(SEG + "cctv1-t1-2.m3u8", "#EXTM3U\n#EXTINF:5,\ns.ts\n#EXT-X-ENDLIST\n");
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		Start.idle(1500);
		// Up and centre pick 新闻30分, and back closes the list.
		key(a, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK);
		awaitPlayed("http://" + SEG + "cctv1-t1-2.m3u8");
		// the rows after 新闻30分 are today's live programmes, which have no recording
		awaitPlayed("http://" + SEG + "cctv1-y20-1.m3u8");
		assertEquals(0, ((ListView) a.findViewById(R.id.listview_programme)).getSelectedItemPosition());
	}

	// ---- L9: the menu ----

	@Test
	public void l9_menuRatioDecoderAndFavourite() {
		LiveActivity a = launch();
		key(a, KeyEvent.KEYCODE_BACK);
		Start.idle(600);
		// With the list closed, menu opens on the screen-ratio page, where full screen is
		// selected.
		key(a, KeyEvent.KEYCODE_MENU);
		assertEquals("屏幕比例", text(a, R.id.tv_menu_title));
		assertTrue(a.findViewById(R.id.tv_menu_select3).isSelected()); // 全屏
		// Centre picks 4:3.
		key(a, KeyEvent.KEYCODE_DPAD_CENTER); // 4:3
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) a.findViewById(R.id.rela_videoview).getLayoutParams();
		// 720 × 4 / 3 = 960 wide, centred: (1280 − 960) / 2 = 160 on the left.
		assertEquals(960, p.width);
		assertEquals(160, p.leftMargin);
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		Start.idle(500);
		assertEquals("解码方式", text(a, R.id.tv_menu_title));
		// Choosing the soft decoder swaps in the VLC player and plays the same channel again.
		key(a, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER); // 软解
		Start.idle(1500);
		assertTrue(player(a, R.id.ivideoview) instanceof VLCMediaPlayer);
		assertEquals(CCTV1, Start.lastPlayed());
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		Start.idle(500);
		assertEquals("频道收藏", text(a, R.id.tv_menu_title));
		key(a, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER); // 收藏
		// Adding the favourite stores channel "1"; cancelling it removes it again.
		assertEquals(Arrays.asList("1"), new DataCollectionUtils(a).selectByAll());
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER); // 取消收藏
		assertTrue(new DataCollectionUtils(a).selectByAll().isEmpty());
		// With no keys for 5.5 s the menu hides.
		Start.idle(5500);
		assertFalse(shown(a, R.id.rela_menu));
	}

	// ---- L10, L11: broadcasts and launch extras ----

	@Test
	public void l10_broadcastsSwitchChannelByNameAndVid() {
		LiveActivity a = launch();
		// The name broadcast matches part of the name: "湖南" finds 湖南卫视.
		a.sendBroadcast(new Intent("lorvavik_online_tv").putExtra("tv", "湖南"));
		Start.idle(1000);
		assertEquals(HUNAN, Start.lastPlayed());
		assertEquals("湖南卫视", text(a, R.id.tv_name));
		// The vid broadcast tunes channel 6, shown as 006.
		a.sendBroadcast(new Intent("lorvavik_wx_tv").putExtra("vid", "6"));
		Start.idle(1000);
		assertEquals(ZHEJIANG, Start.lastPlayed());
		assertEquals("006", text(a, R.id.tv_number));
	}

	@Test
	public void l11_launchExtrasPickTheStoredAddress() {
		launch(); // stores the channels
		// The restarts play from the stored list: vid 5 gives Hunan.
		restart("vid", "5");
		assertEquals(HUNAN, Start.lastPlayed());
		// A name extra also works, and the found channel's vid "6" is saved in the config
		// preferences.
		restart("tv", "浙江");
		assertEquals(ZHEJIANG, Start.lastPlayed());
		assertEquals("6", c.get().getSharedPreferences("config", 0).getString("vid", ""));
		// An unknown vid shows a toast instead of playing.
		restart("vid", "99");
		assertEquals("没有找到该频道", toast());
	}

	// ---- L12: local… addresses through WebJsView's JS tool ----

	@Test
	public void l12_localAddressResolvedByTheJsTool() {
		LiveActivity a = launch();
		// Digit 3 tunes a local address, which the WebJsView page turns into a playable one.
		key(a, KeyEvent.KEYCODE_3); // local://cctv3: proxy.html's script, run by the box's WebView
		awaitPlayed("http://stream.tvsource.example/live/cctv3-js.m3u8");
		Start.idle(800);
		WebJsView web = ReflectionHelpers.getField(a, "mWebJsView");
		// The JS page was loaded, and the loading view is hidden after play starts.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("android_js.html"));
		assertFalse(shown(a, R.id.linear_loading));
		// what the page fetches keeps its lines
		Backend.put("api.proxyhost.example/list.m3u8", "#EXTM3U\n#EXTINF:10,\ns.ts\n");
		// The page's fetch returns the body with its line breaks kept; only the final newline is
		// gone.
		assertEquals("#EXTM3U\n#EXTINF:10,\ns.ts",
				web.getJsTool().veryhdcurl("http://api.proxyhost.example/list.m3u8", ""));
	}

	// ---- L13: back through the layers ----

	@Test
	public void l13_backClosesListThenMenuThenAsksThenExits() {
		LiveActivity a = launch();
		// The channel list is open right after launch.
		assertTrue(shown(a, R.id.rela_mainlist));
		key(a, KeyEvent.KEYCODE_BACK);
		Start.idle(600);
		assertFalse(shown(a, R.id.rela_mainlist));
		// Back closes the list, then the menu; the next back only warns with a toast.
		key(a, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK);
		assertFalse(shown(a, R.id.rela_menu));
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次返回键退出", toast());
		assertFalse(a.isFinishing());
		// A second back in a row finishes the activity.
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	// ---- L14: leaving and coming back ----

	@Test
	public void l14_leavingSavesAndNextStartResumes() {
		LiveActivity a = launch();
		// Back closes the list, then digit 2 tunes cctv2.
		key(a, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_2);
		Start.idle(4500);
		String second = "http://stream.tvsource.example/live/cctv2.m3u8";
		awaitPlayed(second); // cctv2: its first address fails, the timeout moves on to the second
		c.pause();
		// Pause releases the player; resume makes a new one that plays.
		assertNull(player(a, R.id.ivideoview));
		c.resume();
		Start.idle(1000);
		assertTrue(player(a, R.id.ivideoview).isPlaying());
		restart();
		SharedPreferences prefs = a.getSharedPreferences("config", 0);
		// Leaving saved channel "2" and source index 1, the second address.
		assertEquals("2", prefs.getString("vid", ""));
		assertEquals(1, prefs.getInt("resource", 0));
		// The new start plays that saved second address.
		assertEquals(second, Start.lastPlayed());
		key(c.get(), KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_UP);
		// Up from 002 goes to 003.
		assertEquals("003", text(c.get(), R.id.tv_number));
	}

	// ---- L15: load speed and the slow-network hint ----

	@Test
	public void l15_loadSpeedShownWhileLoadingAndSlowNetworkHint() {
		LiveActivity a = launch();
		key(a, KeyEvent.KEYCODE_BACK);
		Start.idle(600);
		// Up tunes cctv2, whose first address never loads, so the loading view stays with its
		// speed line.
		key(a, KeyEvent.KEYCODE_DPAD_UP); // cctv2's first address never loads
		Start.idle(2500);
		assertTrue(shown(a, R.id.linear_loading));
		assertEquals("0 b/s", text(a, R.id.tv_load_speed));
		// no bytes come in (the host has no traffic counters): the hint after 20 slow seconds
		// (the host runs its fade-in/out animation at once, so the animation tells it was shown)
		android.view.animation.Animation hint = ReflectionHelpers.getField(a, "mAnimNetSlowReminds");
		// Up to 250 waits of 100 ms, 25 s in all, which covers the 20 slow seconds.
		for (int i = 0; i < 250 && !hint.hasStarted(); i++) {
			Start.idle(100);
		}
		assertTrue(hint.hasStarted());
	}

	// ---- T1: TestActivity ----

	@Test
	public void t1_testActivityPlaysItsAddressThroughTheSoftDecoder() {
		Start.host();
		ActivityController<TestActivity> t = Robolectric.buildActivity(TestActivity.class).setup();
		Start.idle(300);
		Start.surfaces(t.get());
		Start.idle(500);
		// TestActivity plays its fixed address with the VLC player, and playback has started.
		assertTrue(player(t.get(), R.id.videoview) instanceof VLCMediaPlayer);
		assertEquals("pplive2://53c90798941c4dada89edbeaa09c20a8-5-400", Start.lastPlayed());
		assertTrue(((IVideoView) t.get().findViewById(R.id.videoview)).isPlaying());
	}

	// ---- rules the jobs rest on: list, catch-up and playlist parsing ----

	private static InputStream xml(String s) {
		// UTF-8 keeps the Chinese names intact for the parser.
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void parseTelevisionInfo_buildsGroupsChannelsAndIndexes() {
		// Both LIVETYPE and liveType start a group; the second channel's address has no id and no
		// icon.
		ArrayList<Television> tvs = TelevitionXmlPull.parseTelevisionInfo(xml(
				"<root><needUpdate>true</needUpdate><icon_url>http://icons.example/</icon_url>\n"
				+ "<LIVETYPE id=\"1\" name=\"央视\">\n<channel vid=\"c1\" number=\"001\" name=\"一台\" huibo=\"k1\" icon=\"i1\">\n"
				+ "<addressInfo id=\"1\" url=\"http://a/1\" source=\"s\"/>\n<addressInfo id=\"2\" url=\"http://a/2\"/>\n"
				+ "<epg>[{\"time\":\"2026-01-01 10:00:00\",\"name\":\"新闻\"}]</epg>\n</channel>\n</LIVETYPE>\n"
				+ "<liveType id=\"2\" name=\"卫视\">\n<channel vid=\"c2\" number=\"002\" name=\"二台\" huibo=\"\">\n"
				+ "<addressInfo url=\"http://b/1\"/>\n</channel>\n</liveType></root>"));
		assertEquals(2, tvs.size());
		assertEquals("央视", tvs.get(0).name);
		Channel c1 = tvs.get(0).channels.get(0);
		assertEquals(Arrays.asList("http://a/1", "http://a/2"),
				Arrays.asList(c1.addressInfos.get(0).url, c1.addressInfos.get(1).url));
		assertTrue(c1.programme.contains("新闻"));
		// numChannels maps number "002" to the very channel object inside the group.
		assertSame(tvs.get(1).channels.get(0),
				com.lorvavik.live.data.TelevisionData.getInstant().numChannels.get("002"));
		// The icon base address and the update flag are read into static fields.
		assertEquals("http://icons.example/", Address.TELIVISION_ICON);
		assertTrue(TelevisionConfig.isNeedUpdate);
		// a second list replaces the groups instead of adding to them
		assertEquals(1, TelevitionXmlPull.parseTelevisionInfo(xml(
				"<root><needUpdate>TRUE</needUpdate><liveType name=\"x\"/></root>")).size());
		assertFalse(TelevisionConfig.isNeedUpdate);
	}

	@Test
	public void parseHuiboInfo_putsAllProgrammesOnFirstDay() {
		Channel c = new Channel();
		// Every programme goes to the first day, even one after a later date; the second day stays
		// empty.
		TelevitionXmlPull.parseHuiboInfo(xml("<r><date_base_url>http://d/?day=</date_base_url>"
				+ "<play_base_url>http://p/?src=</play_base_url><date name=\"今天\" val=\"0\"/>"
				+ "<huibo time=\"08:00\" title=\"早间\" src=\"a\"/><date name=\"昨天\" val=\"1\"/>"
				+ "<huibo time=\"09:00\" title=\"上午\" src=\"b\"/></r>"), c);
		assertEquals("http://d/?day=", c.huiboDateUrl);
		assertEquals("http://p/?src=", c.huiboPlayUrl);
		assertEquals(2, c.huiboInfos.size());
		assertEquals(2, c.huiboInfos.get(0).programmes.size());
		assertTrue(c.huiboInfos.get(1).programmes.isEmpty());
		// without a date element the programmes are dropped
		Channel none = new Channel();
		TelevitionXmlPull.parseHuiboInfo(xml("<r><huibo time=\"1\" title=\"t\" src=\"s\"/></r>"), none);
		assertTrue(none.huiboInfos.isEmpty());
	}

	@Test
	public void getHuiboUrls_readsSegmentsAndLastPlaylistDuration() {
		// Only lower-case segment elements are read, so two segments, and the duration comes from
		// the playlist.
		HuiboPlayState s = TelevitionXmlPull.getHuiboUrls(xml("<playlist duration=\"5\">"
				+ "<segment duration=\"2\" src=\"http://s/1\"/><SEGMENT duration=\"9\" src=\"x\"/>"
				+ "<segment duration=\"3\" src=\"http://s/2\"/></playlist>"));
		assertEquals(5, s.duration);
		assertEquals(2, s.segments.size());
		assertEquals("http://s/2", s.segments.get(1).src);
		// No addressInfo gives ""; with several the first URL is returned.
		assertEquals("", TelevitionXmlPull.getDefaultPlayUrl(xml("<r><channel/></r>")));
		assertEquals("http://a/1", TelevitionXmlPull.getDefaultPlayUrl(
				xml("<r><addressInfo url=\"http://a/1\"/><addressInfo url=\"http://a/2\"/></r>")));
	}

	// ---- SQLite: stored channels and favourites ----

	private static Channel channel(String vid, String name, String... urls) {
		// Builds a channel with one address per given URL, or none.
		Channel c = new Channel();
		c.vid = vid;
		c.name = name;
		for (String u : urls) {
			AddressInfo a = new AddressInfo();
			a.url = u;
			c.addressInfos.add(a);
		}
		return c;
	}

	@Test
	public void channelStore_replacesRowsAndFindsByVidOrName() {
		Application app = RuntimeEnvironment.getApplication();
		DataChannelUtilImpl db = new DataChannelUtilImpl(app);
		// A second update replaces the first list, so "old" is no longer found.
		db.updateDatabase(new Channel[] { channel("old", "旧台", "http://old") });
		db.updateDatabase(new Channel[] { channel("c1", "中央一台", "http://a/1", "http://a/2"),
				channel("c2", "湖南卫视", "http://b/1") });
		// Unknown ids and names give "", not null.
		assertEquals("", db.getChannelUrlById("old"));
		assertEquals("http://a/1", db.getChannelUrlById("c1"));
		// Searching by name matches part of it: "湖南" finds 湖南卫视.
		assertEquals("http://b/1", db.getChannelUrlByName("湖南"));
		assertEquals("", db.getChannelUrlByName("不存在"));
		// a channel without addresses rolls back the whole list
		db.updateDatabase(new ArrayList<Channel>(Arrays.asList(channel("c3", "三台", "http://c"),
				channel("c4", "四台"))));
		assertEquals("", db.getChannelUrlById("c3"));
	}

	@Test
	public void collectionStore_addsListsNewestFirstAndDeletes() {
		DataCollectionUtils db = new DataCollectionUtils(RuntimeEnvironment.getApplication());
		// add returns true when stored; selectByAll lists newest first, so c2 comes before c1.
		assertTrue(db.add("c1"));
		assertTrue(db.add("c2"));
		assertEquals(Arrays.asList("c2", "c1"), db.selectByAll());
		assertTrue(db.delete("c1"));
		assertEquals(Arrays.asList("c2"), db.selectByAll());
	}

	// ---- players: decoder choice and event hand-over ----

	@Test
	public void factory_softDecoderIsVlcElseHardDecoderHandingOnItsEvents() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Mode 3 gives VLC; mode 0 gives the Android player.
		assertTrue(MediaPlayerFactory.create(app, 3) instanceof VLCMediaPlayer);
		IMediaPlayer hard = MediaPlayerFactory.create(app, 0);
		assertTrue(hard instanceof AndroidMediaPlayer);
		final int[] prepared = new int[1];
		hard.setOnPreparedListener(mp -> prepared[0]++);
		// The shadow player only prepares a source that has media info: here 1000 ms long with no
		// preparation delay.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource("http://ok/1"),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		hard.setDataSource("http://ok/1");
		hard.prepareAsync();
		// Running the main looper delivers the prepared callback exactly once.
		ShadowLooper.idleMainLooper();
		assertEquals(1, prepared[0]);
	}

	@Test
	public void vlc_preparesWithSourceAndReportsErrorWithout() throws Exception {
		VLCMediaPlayer vlc = new VLCMediaPlayer(RuntimeEnvironment.getApplication());
		final int[] events = new int[2];
		vlc.setOnPreparedListener(mp -> events[0]++);
		vlc.setOnErrorListener((mp, what, extra) -> { events[1]++; return true; });
		// Without a source, prepareAsync reports an error and does not prepare.
		vlc.prepareAsync();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new int[] { 0, 1 }, events);
		// With a string source it prepares; the Uri overload does the same.
		vlc.setDataSource("pplive2://abc-5-400");
		vlc.prepareAsync();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new int[] { 1, 1 }, events);
		vlc.setDataSource(RuntimeEnvironment.getApplication(), android.net.Uri.parse("pplive2://abc-5-400"));
		vlc.prepareAsync();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new int[] { 2, 1 }, events);
	}

	@Test
	public void bufferView_aPercentOutOfRangeLeavesTheState() {
		BufferView v = new BufferView(RuntimeEnvironment.getApplication(), null);
		// 101 and -1 are out of range and ignored, so the value stays at 40.
		v.setPercent(40);
		v.setPercent(101);
		v.setPercent(-1);
		assertEquals(40, (int) ReflectionHelpers.getField(v, "mPercent"));
	}

	@Test
	public void p2pUrl_rewritesPpliveAndLetvKeepsOthers() {
		// pplive2 and letv addresses are rewritten to local proxy addresses, others pass
		// unchanged, and a blank address gives null.
		assertEquals("http://localhost:9806/record.m3u8?type=pplive2&playlink=abc",
				P2PTool.getPlayP2PUrl("pplive2://abc"));
		assertTrue(P2PTool.getPlayP2PUrl("letv://tv://vu1").startsWith("http://127.0.0.1:"));
		assertEquals("http://x/1", P2PTool.getPlayP2PUrl("http://x/1"));
		assertNull(P2PTool.getPlayP2PUrl(" "));
	}
}
