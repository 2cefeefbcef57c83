/*
 * Runs a live-TV screen. It loads a channel catalogue from a serialized cache file and from a
 * network XML feed, merges favourite and play-id data from the local database into it, and lists
 * one category's channels beside a small video window that can swap to full screen. Keys change
 * the category, the channel (by arrows or typed numbers), the stream source, the aspect ratio and
 * favourites, and broadcasts carrying a name or vid jump to a matching channel. In full screen the
 * menu key opens a catch-up panel for channels with catch-up data. Its date list and programme
 * lists are fetched on worker threads, and its seek bar drives segmented playback through
 * PlayLive. Views and channel lists are mostly static fields, and timer work is posted back to the
 * UI thread through runOnUiThread or the Handler.
 */
package com.nornevio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nornevio.adapter.ChannelListAdapter;
import com.nornevio.adapter.EPGListAdapter;
import com.nornevio.connect.SharedPrefsUtil;
import com.nornevio.connect.StaticParms;
import com.nornevio.db.DBInfo;
import com.nornevio.db.DataBaseManger;
import com.nornevio.db.GetSQliteManger;
import com.nornevio.entity.Channel;
import com.nornevio.entity.LiveType;
import com.nornevio.entity.TVEpg;
import com.nornevio.player.PlayLive;
import com.nornevio.xmlpull.DataSet;
import com.nornevio.xmlpull.DatelistInfo;
import com.nornevio.xmlpull.HuibolistInfo;
import com.nornevio.xmlpull.Util;
import com.nornevio.xmlpull.XmlPullPaser;
import com.ralteza.initauth.InitAuth;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves both the live mode and the catch-up mode. mainActivity keeps a static
 * reference to it, so static helpers such as writeChannel and readChannel can reach a Context.
 */
public class MainActivity extends Activity {
	private Button preImageButton;
	private TextView typeTextView;
	private Button nextImageButton;
	private ListView channelListView;
	private RelativeLayout videoRelativeLayout;
	private RelativeLayout videoRelativeLayout_all;
	private VideoView videoView;
	private PlayLive playLive;
	/**
	 * These views are public static so they can be reached without an instance. initComponect
	 * reassigns them on every onCreate, so they always point at the newest layout.
	 */
	public static LinearLayout loadingLinearLayout;
	public static TextView loadingTextView;
	public static LinearLayout buffingLinearLayout;
	public static TextView buffingTextView;
	private TextView bilie;
	public static TextView numberTextView;
	private TextView numSelTextView;
	public static TextView errorTextView;
	public static LinearLayout channelInfoLinearLayout;
	public static ImageView channelImageView;
	public static TextView channelNameTextView_t;
	public static TextView channelNameTextView;
	public static TextView channePlayTextView;
	public static TextView channePlayTextViewhit;
	public static TextView tv_loading_name;

	public static LinearLayout hit_linear;
	private TextView currentPlayTextView;
	public static ListView channelEpgListView;
	public static EPGListAdapter mEPGAdapter;
	public static RelativeLayout videoBackRelativeLayout;
	private ImageView welcomeTextView;
	private TextView welcome_version;
	/**
	 * Message codes for handler: 0 shows the catch-up list for date arg1, 1 opens the catch-up
	 * menu, 2 refreshes the channel list adapter, 3 starts getData after the database read, 4
	 * refreshes the catch-up adapter, 5 runs seekto, 6 hides the bottom panel and 7 updates the
	 * on-screen clock.
	 */
	private static final int Handler_what0 = 0;

	private static final int Handler_what1 = 1;
	private static final int Handler_what2 = 2;
	private static final int Handler_what3 = 3;
	private static final int Handler_what_4 = 4;
	private static final int Handler_what_5 = 5;
	private static final int Handler_what_6 = 6;
	private static final int Handler_what_7 = 7;
	/**
	 * onCreate fills these from string resources. hit_e closes the source text, which is built as
	 * hit_s + (index + 1) + "/" + total + hit_e.
	 */
	public static String col_canl = "";
	public static String col_ok = "";
	public static String hit_s = "";
	public static String hit_one = "";
	public static String hit_normal = "";
	public static String hit_e = " )";
	public static String no_message, source_error, no_validsource, source_hand;

	/**
	 * True while the video fills the screen. Most key, click and timer paths branch on it.
	 */
	public static boolean viedoSwapFlag = false;// 视频切换标志

	/**
	 * Rebuilt by setWebData as a flat list of every category's channels. Number entry and up/down
	 * stepping search this list.
	 */
	public static List<Channel> allChannelList = new ArrayList<Channel>();// 所有频道列表

	/**
	 * The channels of the current typeIndex, or every favourite when typeIndex is the last
	 * category. List row positions index into it.
	 */
	public static List<Channel> showChannelList = new ArrayList<Channel>();// 当前显示的频道列表

	/**
	 * The channel last handed to playLive.Play. It stays null until the first channel plays.
	 */
	public static Channel playingCurrentChannel = null;

	/**
	 * A 1-based step counter for up/down in full screen. setTV turns it into a three-digit channel
	 * number.
	 */
	public static int tv_num = 1;

	public static MainActivity mainActivity;
	private ArrayList<LiveType> tvList;
	/**
	 * Indexes tvList. The last index is the favourites category that setWebData appends.
	 */
	private int typeIndex = 0;// 当前类型下标
	private ChannelListAdapter showChannelListAdapter = null;

	/**
	 * The array position equals the digit, so the loop in dispatchKeyEvent turns a key code into
	 * its digit by its index.
	 */
	private int numberKeycode[] = { KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1,
			KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4,
			KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
			KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9 };
	/**
	 * Holds up to three typed digits. A fourth press clears the list and starts a new number.
	 */
	private List<String> numKeyList = new ArrayList<String>();
	/**
	 * Each Timer here is paired with a TimerTask field. The field is cancelled before a new task
	 * is scheduled, so at most one task of each kind is pending.
	 */
	private Timer mNumSelectTvTimer = new Timer();
	private TimerTask mNumSelectTvTimerTask;
	private TimerTask channelInfoTimerTask;
	private Timer mFullScreenChannelInfoTimer = new Timer();
	private TimerTask mFullScreenChannelInfoTimerTask;

	private Timer mNumHiddenTimer = new Timer();
	private TimerTask mNumHiddenTask;
	private Timer mFullScreenSelInfoTimer = new Timer();
	private TimerTask mFullScreenSelInfoTimerTask;
	private Timer mTimerEPG = new Timer();
	/**
	 * Recreated on every use. It fires every 10 s and swaps to full screen once PlayLive.PLAY is
	 * true and the video is still small.
	 */
	private Timer mTimerFull;
	/**
	 * The zero-padded three-digit number built from numKeyList, for example "007" after one press
	 * of 7.
	 */
	private String show_Number = "";

	/**
	 * The channel highlighted in the list while the video is small. The small-mode info panel
	 * shows it in preference to the playing channel.
	 */
	private Channel halfChannel;
	private TimerTask sizeflagTask;
	private Timer sizeflagTimer = new Timer();
	/**
	 * Aspect mode for setVidSize: 0 fills the screen, 1 is 4:3, 2 is 16:9. The centre key cycles
	 * it.
	 */
	private int sizeflag = 0;
	/**
	 * True when the full-screen info panel has been hidden. The menu key uses it to decide whether
	 * to show or hide the panel.
	 */
	private boolean fullVisable = false;
	Timer uplistTimer = new Timer();

	// -------------------回播界面----------------------
	public ImageView channelImageView_huibo;
	public ImageView hd_huibo;
	public TextView channelNameTextView_t_huibo;
	public TextView channelNameTextView_huibo;

	/**
	 * setP and the refresh timer in updataList reuse these. currentTime is set to the clock only
	 * inside that timer, so setP compares against the value last stored there, or the instance
	 * creation time before the first refresh.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Calendar currentTime = Calendar.getInstance();
	Calendar epgTime = Calendar.getInstance();

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvmain);
		System.out
				.println("8888888888888888888888888888888888888888888");
		// The strings are read before downChannel because every later info-panel update
		// concatenates them.
		col_canl = this.getString(R.string.menu_canle_con);
		col_ok = this.getString(R.string.menu_coc);
		hit_s = this.getString(R.string.left_changer);
		hit_one = this.getString(R.string.menu_week);
		hit_normal = this.getString(R.string.shuzi_zhi);
		// rela is the welcome layout. updateShowChannelListView hides it once a channel list is
		// shown.
		rela = (RelativeLayout) findViewById(R.id.veryhigh_welcome_linear);
		welcomeTextView = (ImageView) findViewById(R.id.welcomeTextView);
		welcome_version = (TextView) findViewById(R.id.home_ac_welcome_version);
		// InitAuth may supply a welcome image. A null bitmap keeps the image from the layout.
		InitAuth init = new InitAuth(this);
		Bitmap loadImgBit = init.getImg();
		if (loadImgBit != null) {
			welcomeTextView.setImageBitmap(loadImgBit);
		}
		welcome_version.setText(this.getString(R.string.p_version)
				+ getVersion(this));

		// Only a width of exactly 1920 selects the 1920x1080 layout constants. Every other width
		// uses the 1280x720 values in setVidSize and swapVideoArea.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (dm.widthPixels == 1920) {
			screenSize = true;
		}

		no_message = this.getString(R.string.no_message);
		no_validsource = this.getString(R.string.no_validsource);
		source_error = this.getString(R.string.source_error);
		source_hand = this.getString(R.string.source_hand);
		// downChannel binds the views and starts the database read, which leads to getData.
		// inItView then prepares the catch-up panel, and updataList starts the periodic EPG
		// refresh.
		downChannel();

		inItView();
		updataList();
	}

	private void downChannel() {
		// db has to be assigned before initComponect, because PlayLive is constructed there with
		// it.
		mainActivity = this;
		db = GetSQliteManger.getDataBaseManger(MainActivity.this);
		initComponect();
		Intent mIntent = getIntent();
		// The launching intent may carry a channel name under "tv" or an id under "vid".
		// updateShowChannelListView consumes them once.
		voiceTvName = mIntent.getStringExtra("tv");
		voiceWx = mIntent.getStringExtra("vid");
		// The default channel icon is decoded once and stored in StaticParms for shared use.
		StaticParms.default_tv = readBitmap(R.drawable.tv_default);
		mEPGAdapter = new EPGListAdapter();
		// The favourite and play-id rows are read off the UI thread. Handler_what3 then calls
		// getData, so dbinfo_list is already set when setWebData merges it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				dbinfo_list = db.queryDBInfoList();
				handler.sendEmptyMessage(Handler_what3);
			}
		}).start();

	}

	@Override
	protected void onResume() {
		// Reports session start and pause to the analytics agent to match the activity lifecycle.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public static ArrayList<LiveType> getLocalObject(Context context) {
		// Reads tvList.out from the app's files directory with Java serialization. It returns null
		// when the file is missing or when any exception occurs while reading, so callers treat
		// null as "no cache".
		ArrayList<LiveType> ss = null;
		File tvslist = new File(context.getFilesDir().getAbsolutePath() + "/"
				+ "tvList.out");
		if (!tvslist.exists()) {
			return null;
		}
		try {
			try (FileInputStream fin = new FileInputStream(tvslist);
					ObjectInputStream oin = new ObjectInputStream(fin)) {
				ss = (ArrayList<LiveType>) oin.readObject();
			}
		} catch (Exception e1) {
			ss = null;
			e1.printStackTrace();
		}
		return ss;
	}

	public static void setLocalObject(Context context,
			ArrayList<LiveType> tvList) {
		try {
			File tvslist = new File(context.getFilesDir().getAbsolutePath()
					+ "/" + "tvList.out");
			tvslist.deleteOnExit();
			tvslist.createNewFile();
			try (FileOutputStream fout = new FileOutputStream(tvslist);
					ObjectOutputStream oout = new ObjectOutputStream(fout)) {
				oout.writeObject(tvList);
			}
		} catch (IOException e) {
			// On an IOException the file is removed, so a partly written cache is not deserialized
			// on the next launch.
			try {
				File file = new File(context.getFilesDir().getAbsolutePath()
						+ "/" + "tvList.out");
				if (file.exists()) {
					file.delete();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized because the cache thread and the network thread in getData can both call it.
	 * Each channel gets the play id and favourite flag of the database row with the same vid. If
	 * several rows match, the last one wins.
	 */
	private synchronized void setWebData() {
		allChannelList.clear();
		int size = tvList.size();
		for (LiveType lt : tvList) {
			List<Channel> chList = lt.getChannelList();
			for (Channel ch : chList) {
				if (dbinfo_list != null) {
					for (int i = 0; i < dbinfo_list.size(); i++) {
						DBInfo dbinfo = dbinfo_list.get(i);
						if (ch.getVid().equals(dbinfo.getVid())) {
							ch.setPlayid(dbinfo.getPlayid());
							ch.setIscol(dbinfo.isIscol());
						}
					}
				}
				allChannelList.add(ch);
			}
		}
		// Appends a favourites category whose id is the number of original categories. For
		// example, with 5 categories it gets id 5 and index 5, and tvList.size() - 1 == 5 then
		// means favourites everywhere else.
		LiveType live = new LiveType();
		ArrayList<Channel> channelList = new ArrayList<Channel>();
		live.setChannelList(channelList);
		live.setName(this.getString(R.string.my_col));
		live.setId(size);
		live.setIscollist(true);
		tvList.add(live);

		// Only the first call builds the visible list and registers the receiver. If the cache
		// already filled the screen, a later network result replaces tvList and allChannelList
		// without rebuilding the shown list.
		if (!iswebdata) {
			if ((voiceWx == null || voiceWx.equals(""))
					&& (voiceTvName == null || voiceTvName.trim().length() == 0)) {
				// With no voice extras, the name stored under play_id by writeChannel is used, so
				// the list opens on that channel.
				voiceTvName = readChannel();

			}
			updateShowChannelListView();
			IntentFilter soundFilter = new IntentFilter();
			soundFilter.addAction("lorvavik_online_tv");
			soundFilter.addAction("lorvavik_wx_tv");
			// The receiver is registered on the application context and only here, which is why
			// onDestroy tolerates an IllegalArgumentException when unregistering.
			getApplicationContext().registerReceiver(mReceiveSoundCast,
					soundFilter);
			iswebdata = true;
		}
	}

	private void getData() {
		// Resets both flags, then starts two racing threads. The cache thread applies its result
		// only if the network has not finished first (iswebok still false).
		iswebdata = false;
		iswebok = false;
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {

				try {
					long time1 = System.currentTimeMillis();
					ArrayList<LiveType> tvList_l = getLocalObject(MainActivity.this);
					if (tvList_l != null) {
						long time2 = System.currentTimeMillis();
						Util.printMsg("MainActivity", "本地得到了数据用时",
								(time2 - time1) + "");

						if (!iswebok) {
							tvList = tvList_l;
							setWebData();
						}
					} else {
						Util.printMsg("MainActivity", "本地得到了数据", "null");
					}
				} catch (Exception e) {
				}
			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				long time1 = System.currentTimeMillis();
				URL mUrl;
				HttpURLConnection mURLConnection = null;
				InputStream isNet = null;
				try {
					// The feed address carries the device model as its last parameter.
					String mainURL = "http://api.tvlist.example/?s=xml-android_tvout-userid-830-oemid-"
							+ Build.MODEL;
					Util.printMsg("MainActivity", "获得开始数据", mainURL);
					mUrl = new URL(mainURL);
					mURLConnection = (HttpURLConnection) mUrl.openConnection();
					// Connect and read each time out after 60 s, and a timeout surfaces as the
					// IOException handled below.
					mURLConnection.setConnectTimeout(60 * 1000);
					mURLConnection.setReadTimeout(60 * 1000);
					mURLConnection.setRequestMethod("GET");
					isNet = mURLConnection.getInputStream();
					XmlPullPaser xp = new XmlPullPaser();
					ArrayList<LiveType> tvList_p = xp.getLiveType(isNet);
					if (tvList_p != null) {
						iswebok = true;
						long time2 = System.currentTimeMillis();
						Util.printMsg("MainActivity", "网上得到了数据用时",
								(time2 - time1) + "");
						// The fresh list is cached before use, so the next launch can show it from
						// disk.
						setLocalObject(MainActivity.this, tvList_p);
						tvList = tvList_p;
						setWebData();
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// A network I/O failure shows a dialog whose only button ends the process.
					// Malformed-URL and protocol errors are only logged.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new AlertDialog.Builder(MainActivity.this)
									.setTitle(R.string.net_error)
									.setMessage(R.string.net_fail)
									.setPositiveButton(

									R.string.net_exit,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													android.os.Process
															.killProcess(android.os.Process
																	.myPid());
													System.exit(0);
												}
											}).show();
						}
					});

					e.printStackTrace();
				} finally {
					try {
						if (isNet != null)
							isNet.close();
						if (mURLConnection != null)
							mURLConnection.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	private void setVidSize(int sizeflag_w) {
		// A previous hide task is cancelled so the ratio label stays up a full second after the
		// latest change.
		if (sizeflagTask != null) {
			sizeflagTask.cancel();
			sizeflagTask = null;
		}
		bilie.setVisibility(View.VISIBLE);
		sizeflagTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bilie.setVisibility(View.GONE);
					}
				});
			}
		};
		sizeflagTimer.schedule(sizeflagTask, 1 * 1000);
		videoRelativeLayout_all.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = (LayoutParams) videoRelativeLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams lp1 = (LayoutParams) channelInfoLinearLayout
				.getLayoutParams();
		RelativeLayout.LayoutParams lp2 = (LayoutParams) numberTextView
				.getLayoutParams();
		lp2.setMargins(40, 30, 0, 0);
		numberTextView.setLayoutParams(lp2);

		// The reference screen is 1920x1080 or 1280x720, depending on screenSize.
		int width = screenSize ? 1920 : 1280;
		int height = screenSize ? 1080 : 720;

		switch (sizeflag_w) {
		case 0:
			lp.width = width;
			lp.height = height;
			lp1.width = screenSize ? 1894 : 1263;
			lp.setMargins(0, 0, 0, 0);
			bilie.setText(this.getString(R.string.full_back));
			break;
		case 1:
			// The width is derived from the height and the video is centred. On 1280x720, 720 * 4
			// / 3 = 960 and each side margin is (1280 - 960) / 2 = 160. On 1920x1080 the width is
			// 1440 with margins of 240.
			lp.width = height * 4 / 3;
			lp.height = height;
			lp1.width = width - 20;
			lp.setMargins((width - lp.width) / 2, 0, (width - lp.width) / 2, 0);
			bilie.setText("4：3");
			break;
		case 2:
			// 720 * 16 / 9 = 1280 fills the 1280 width, so the margins come out as 0. On 1920x1080
			// the width is 1920.
			lp.width = height * 16 / 9;
			lp.height = height;
			lp1.width = width - 20;
			lp.setMargins((width - lp.width) / 2, 0, (width - lp.width) / 2, 0);
			bilie.setText("16：9");
			break;
		}
		videoRelativeLayout.setLayoutParams(lp);
		channelInfoLinearLayout.setLayoutParams(lp1);
	}

	private void swapVideoArea() {
		// fullVisable follows the new mode at first. Entering full screen then clears it again
		// until the 10 s task hides the panel.
		viedoSwapFlag = !viedoSwapFlag;
		fullVisable = viedoSwapFlag;
		if (viedoSwapFlag) {// 全屏
			setVidSize(sizeflag);
			if (mFullScreenChannelInfoTimerTask != null) {
				mFullScreenChannelInfoTimerTask.cancel();
				mFullScreenChannelInfoTimerTask = null;
			}
			fullVisable = false;
			// After 10 s the info panel is hidden, but only if the video is still full screen when
			// the task runs.
			mFullScreenChannelInfoTimerTask = new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (viedoSwapFlag) {
								fullVisable = true;
								channelInfoLinearLayout.setVisibility(View.GONE);
							}
						}
					});
				}
			};
			mFullScreenChannelInfoTimer.schedule(mFullScreenChannelInfoTimerTask,
					10 * 1000);

			channelInfoLinearLayout.setVisibility(View.VISIBLE);
			// Every channel gets the playing channel's number as its selected number. A null
			// playingCurrentChannel throws here, outside the try.
			Channel ch = playingCurrentChannel;
			for (Channel cht : allChannelList)
				cht.setSelNumber(ch.getNumber());
			try
			{
				int pos = ch.getPos();
				String s = ch.getDis();
				channePlayTextView.setText(s);
				
				// Shows the current source as a 1-based index over the channel's source count, for
				// example "2/3" when PlayLive is on the second of three sources.
				channePlayTextViewhit.setText(hit_s
						+ (playLive.getAddressIndex() + 1) + "/"
						+ ch.getAddressInfoList().size() + hit_e );
				
				
				// A non-empty huibo value marks a channel that has catch-up data. The hint then
				// names the menu key instead of the normal hint.
				if(ch.getHuibo()!=null&& !ch.getHuibo().equals(""))
				{
					channe_hittext.setText(hit_one);
				}else
				{
					channe_hittext.setText(hit_normal);
				}
				
				
				hit_linear.setVisibility(View.VISIBLE);
				col_hit.setVisibility(View.GONE);
				
				
				
				
				channelNameTextView_t.setText(ch.getNumber());
				channelNameTextView.setText(" " + ch.getName());
				channelImageView.setImageBitmap(ch.getIcon());
				// pos is -1 when setP found no started programme. An empty list is shown then, and
				// the selection lands on the row after pos.
				mEPGAdapter.setEpgList(pos != -1 ? ch.getEpgList()
						: new ArrayList<TVEpg>());
				channelEpgListView.setAdapter(mEPGAdapter);
				channelEpgListView.setSelection(pos + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {// 小屏
			videoRelativeLayout_all.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = (LayoutParams) videoRelativeLayout
					.getLayoutParams();
			RelativeLayout.LayoutParams lp1 = (LayoutParams) channelInfoLinearLayout
					.getLayoutParams();
			RelativeLayout.LayoutParams lp2 = (LayoutParams) numberTextView
					.getLayoutParams();
			// The small window has fixed sizes for each screen class, for example 888x493 at right
			// 28 / top 23 on 1280 wide, and 1332x739 on 1920 wide.
			lp.width = screenSize ? 1332 : 888;
			lp.height = screenSize ? 739 : 493;
			lp.rightMargin = screenSize ? 42 : 28;
			lp.topMargin = screenSize ? 34 : 23;
			videoRelativeLayout.setLayoutParams(lp);
			if (screenSize) {
				lp2.setMargins(700, 30, 0, 0);
			} else {
				lp2.setMargins(400, 30, 0, 0);
			}

			numberTextView.setLayoutParams(lp2);
			lp1.width = screenSize ? 1386 : 924;
			channelInfoLinearLayout.setLayoutParams(lp1);
			if (mFullScreenChannelInfoTimerTask != null) {
				mFullScreenChannelInfoTimerTask.cancel();
				mFullScreenChannelInfoTimerTask = null;
			}

			channelInfoLinearLayout.setVisibility(View.VISIBLE);
			// In small mode the panel describes the highlighted row if there is one, and otherwise
			// the playing channel.
			Channel ch = halfChannel == null ? playingCurrentChannel
					: halfChannel;
			for (Channel cht : allChannelList)
				cht.setSelNumber(ch.getNumber());
			try
			{
				int pos = ch.getPos();
				String s = ch.getDis();
				channePlayTextView.setText(s);
				
				hit_linear.setVisibility(View.GONE);
				
				// col_hit offers the opposite action: cancel for a favourite, add for a
				// non-favourite.
				if(ch.isIscol())
				{
					col_hit.setText(col_canl);
				}else
				{
					col_hit.setText(col_ok);
				}
				col_hit.setVisibility(View.VISIBLE);
				
				
				channelNameTextView_t.setText(ch.getNumber());
				channelNameTextView.setText(" " + ch.getName());
				channelImageView.setImageBitmap(ch.getIcon());
				mEPGAdapter.setEpgList(pos != -1 ? ch.getEpgList()
						: new ArrayList<TVEpg>());
				channelEpgListView.setAdapter(mEPGAdapter);
				channelEpgListView.setSelection(pos + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initComponect() {
		// Binds the live-mode views. The layout must contain every id used here, or the later
		// casts and setters throw.
		preImageButton = (Button) findViewById(R.id.preImageButton);
		typeTextView = (TextView) findViewById(R.id.typeTextView);
		nextImageButton = (Button) findViewById(R.id.nextImageButton);
		channelListView = (ListView) findViewById(R.id.channelListView);
		videoRelativeLayout = (RelativeLayout) findViewById(R.id.videoRelativeLayout);
		
		videoRelativeLayout_all = (RelativeLayout) findViewById(R.id.videoRelativeLayout_all);
		videoView = (VideoView) findViewById(R.id.videoView);
		// PlayLive owns the VideoView and receives db.
		playLive = new PlayLive(videoView, db);
		loadingLinearLayout = (LinearLayout) findViewById(R.id.loadingLinearLayout);
		loadingTextView = (TextView) findViewById(R.id.loadingTextView);
		buffingLinearLayout = (LinearLayout) findViewById(R.id.buffingLinearLayout);
		buffingTextView = (TextView) findViewById(R.id.buffingTextView);
		bilie = (TextView) findViewById(R.id.bilie_text);
		numberTextView = (TextView) findViewById(R.id.numberTextView);
		numSelTextView = (TextView) findViewById(R.id.numSelTextView);
		errorTextView = (TextView) findViewById(R.id.errorTextView);
		channelInfoLinearLayout = (LinearLayout) findViewById(R.id.channelInfoLinearLayout);
		channelImageView = (ImageView) findViewById(R.id.channelImageView);

		// -------------------回播界面----------------------
		channelImageView_huibo = (ImageView) findViewById(R.id.channelImageView_huibo);
		hd_huibo = (ImageView) findViewById(R.id.channelNameTextView_hd_huibo);
		channelNameTextView_t_huibo = (TextView) findViewById(R.id.channelNameTextView_t_huibo);
		channelNameTextView_huibo = (TextView) findViewById(R.id.channelNameTextView_huibo);

		channelNameTextView_t = (TextView) findViewById(R.id.channelNameTextView_t);
		channelNameTextView = (TextView) findViewById(R.id.channelNameTextView);
		channePlayTextView = (TextView) findViewById(R.id.channePlayTextView);
		channePlayTextViewhit = (TextView) findViewById(R.id.channePlayTextViewhit);
		channe_hittext = (TextView) findViewById(R.id.channePlayTextViewhit_oneday);
		col_hit = (TextView) findViewById(R.id.channelcol_hit);
		hit_linear = (LinearLayout) findViewById(R.id.channePlayTextViewhitlinear);
		channelEpgListView = (ListView) findViewById(R.id.channelEpgListView);
		currentPlayTextView = (TextView) findViewById(R.id.currentPlayTextView);
		videoBackRelativeLayout = (RelativeLayout) findViewById(R.id.videoBackRelativeLayout);
		preImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				preType();
			}
		});
		nextImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextType();
			}
		});
		// Clicks work only in small mode. Clicking a different channel plays it and restarts the
		// repeating 10 s auto-full timer. Clicking the channel already playing swaps to full
		// screen at once.
		channelListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				if (!viedoSwapFlag) {
					Channel ch = showChannelList.get(arg2);
					if (playingCurrentChannel == null) {
						playingCurrentChannel = ch;
						playLive.Play(playingCurrentChannel);
						if (mTimerFull != null) {
							mTimerFull.cancel();
							mTimerFull = null;
						}
						mTimerFull = new Timer();
						mTimerFull.schedule(new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (PlayLive.PLAY) {
											if (!viedoSwapFlag) {
												swapVideoArea();
											}
										}
									}
								});
							}
						}, 10 * 1000, 10 * 1000);
					} else if (playingCurrentChannel != ch) {
						playingCurrentChannel = ch;
						playLive.Play(playingCurrentChannel);
						if (mTimerFull != null) {
							mTimerFull.cancel();
							mTimerFull = null;
						}
						mTimerFull = new Timer();
						mTimerFull.schedule(new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (PlayLive.PLAY) {
											if (!viedoSwapFlag) {
												swapVideoArea();
											}
										}
									}
								});
							}
						}, 10 * 1000, 10 * 1000);
					} else {
						swapVideoArea();
					}
				}
			}
		});
		channelListView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(android.widget.AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// p_select records the highlighted row for the menu-key favourite toggle.
				p_select = arg2;
				// Selection events are ignored until setFirst has handled the first list, so the
				// initial setSelection calls do not trigger these updates.
				if (!isfirst) {
					currentPlayTextView.setVisibility(View.VISIBLE);
					Channel ch = showChannelList.get(arg2);
					halfChannel = ch;
					if (channelInfoTimerTask != null) {
						channelInfoTimerTask.cancel();
						channelInfoTimerTask = null;
					}
					// The panel update is debounced: 600 ms in small mode, 20 ms in full screen.
					// Rapid scrolling cancels earlier pending updates, so only the last row is
					// drawn.
					int t = 600;
					if (viedoSwapFlag) {
						t = 20;
					}
					channelInfoTimerTask = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										int pos = ch.getPos();
										String ss = ch.getDis();
										channelNameTextView_t
												.setText(ch.getNumber());
										channelNameTextView.setText(" "
												+ ch.getName());
										channelImageView
												.setImageBitmap(ch.getIcon());
										channePlayTextView.setText(ss);
										
										if(!viedoSwapFlag)
										{
											if(ch.isIscol())
											{
												col_hit.setText(col_canl);
											}else
											{
												col_hit.setText(col_ok);
											}
											col_hit.setVisibility(View.VISIBLE);
										}
										
										mEPGAdapter.setEpgList(pos != -1 ? ch
												.getEpgList()
												: new ArrayList<TVEpg>());
										channelEpgListView
												.setAdapter(mEPGAdapter);
										channelEpgListView.setSelection(pos + 1);

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
						}
					};
					mTimerEPG.schedule(channelInfoTimerTask, t);

					if (mTimerFull != null) {
						mTimerFull.cancel();
						mTimerFull = null;
					}
					mTimerFull = new Timer();
					mTimerFull.schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (PlayLive.PLAY) {
										if (!viedoSwapFlag) {
											// Swap video
											swapVideoArea();
										}
									}
								}
							});
						}
					}, 10 * 1000, 10 * 1000);
					// Auto-plays the highlighted channel only when nothing plays yet and no voice
					// jump is pending (runfirst).
					if (playingCurrentChannel == null && !runfirst) {
						playingCurrentChannel = ch;
						playLive.Play(playingCurrentChannel);
					}
				}
			}

			@Override
			public void onNothingSelected(
					android.widget.AdapterView<?> arg0) {
			}
		});
		// A tap on the small video area enlarges it only when a channel has been played.
		videoRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!viedoSwapFlag) {
					if(playingCurrentChannel!=null)
					{
						swapVideoArea();
					}
					
				}
			}
		});
	}

	private String voiceTvName, voiceWx;
	public TextView channe_hittext;

	private void setTV() {
		// Pads tv_num to the three-digit form used by channel numbers: 7 becomes "007", 42 becomes
		// "042", 123 stays "123". Values above 999 are left unpadded.
		String tv_num_str = tv_num + "";
		if (tv_num_str.length() == 1) {
			tv_num_str = "00" + tv_num_str;
		} else if (tv_num_str.length() == 2) {
			tv_num_str = "0" + tv_num_str;
		}
		// The first channel whose trimmed number matches wins. If nothing matches, or the match is
		// already playing, nothing changes.
		for (Channel ch : allChannelList) {
			if (ch.getNumber().trim().equals(tv_num_str)) {
				if (ch != playingCurrentChannel) {
					typeIndex = ch.getType();
					updateShowChannelListView();
					// Finds the row of ch in the rebuilt list. If ch is absent, pos ends at the
					// list size.
					int pos = 0;
					for (Channel cht : showChannelList) {
						if (cht == ch)
							break;
						pos++;
					}
					channelListView.setSelection(pos);
					playingCurrentChannel = ch;

					playLive.Play(playingCurrentChannel);

					try {
						int pos1 = ch.getPos();
						String s = ch.getDis();
						channePlayTextView.setText(s);

						if (!viedoSwapFlag) {
							if (ch.isIscol()) {
								col_hit.setText(col_canl);
							} else {
								col_hit.setText(col_ok);
							}
							col_hit.setVisibility(View.VISIBLE);
						}

						channePlayTextViewhit.setText(hit_s
								+ (playLive.getAddressIndex() + 1) + "/"
								+ ch.getAddressInfoList().size() + hit_e );
						
						
						if(ch.getHuibo()!=null&& !ch.getHuibo().equals(""))
						{
							channe_hittext.setText(hit_one);
						}else
						{
							channe_hittext.setText(hit_normal);
						}
						
						
						hit_linear.setVisibility(View.VISIBLE);
						col_hit.setVisibility(View.GONE);
						
						
						channelNameTextView_t.setText(ch.getNumber());
						channelNameTextView.setText(" " + ch.getName());
						channelImageView.setImageBitmap(ch.getIcon());
						mEPGAdapter.setEpgList(pos1 != -1 ? ch.getEpgList()
								: new ArrayList<TVEpg>());
						channelEpgListView.setAdapter(mEPGAdapter);
						channelEpgListView.setSelection(pos1 + 1);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Shows the full-screen info panel for the new channel and schedules it to
					// hide after 10 s if still full screen.
					fullVisable = false;
					if (mFullScreenSelInfoTimerTask != null) {
						mFullScreenSelInfoTimerTask.cancel();
						mFullScreenSelInfoTimerTask = null;
					}
					mFullScreenSelInfoTimerTask = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (viedoSwapFlag) {
										fullVisable = true;
										channelInfoLinearLayout
												.setVisibility(View.GONE);
									}
								}
							});
						}
					};
					mFullScreenSelInfoTimer.schedule(
							mFullScreenSelInfoTimerTask, 10 * 1000);
					channelInfoLinearLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	private void setP() {
		// For each shown channel, walks the EPG in order until the first entry whose start is not
		// before currentTime. pos ends at the last started entry and dis at its name. Example:
		// starts at 08:00, 09:00 and 10:00 with currentTime 09:30 give pos 1 and the 09:00 name.
		// No started entry leaves pos -1 and no_message.
		try {
			for (int i = 0; i < showChannelList.size(); i++) {
				Channel ch = showChannelList.get(i);
				int pos = -1;
				String s = no_message;
				for (int j = 0; j < ch.getEpgList().size(); j++) {
					TVEpg tvepg = ch.getEpgList().get(j);
					epgTime.setTime(df.parse(tvepg.getTime()));
					if (currentTime.compareTo(epgTime) <= 0) {
						break;
					} else {
						s = tvepg.getName();
						pos++;
					}
				}
				ch.setPos(pos);
				ch.setDis(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化频道当前节目的位置
	// 3分钟刷新
	private void updataList() {
		// First runs 3 minutes after creation. On the UI thread it sets currentTime to now, redoes
		// the setP computation for every shown channel, redraws the info panel, and posts
		// Handler_what2 so the list rows refresh.
		Util.printMsg("MainActivity", "更新", "建立线程。。");
		// The field is replaced here, and onDestroy cancels the instance stored in it.
		uplistTimer = new Timer();
		uplistTimer.schedule(new TimerTask() {
			@Override
			public void run() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (showChannelList != null) {
								for (int i = 0; i < showChannelList.size(); i++) {
									Channel ch = showChannelList.get(i);
									int pos = -1;
									String s = no_message;
									currentTime.setTimeInMillis(System
											.currentTimeMillis());
									for (int j = 0; j < ch.getEpgList().size(); j++) {
										TVEpg tvepg = ch.getEpgList().get(j);
										epgTime.setTime(df.parse(tvepg
												.getTime()));
										if (currentTime.compareTo(epgTime) <= 0) {
											break;
										} else {
											s = tvepg.getName();
											pos++;
										}
									}
									ch.setPos(pos);
									ch.setDis(s);
								}
								Util.printMsg("MainActivity", "更新EPG", "正更新");
								// In full screen the panel describes the playing channel. In small
								// mode it describes the highlighted one, falling back to the
								// playing one.
								Channel ch;
								if (viedoSwapFlag) {
									ch = playingCurrentChannel;
								} else {
									ch = halfChannel;
									if (ch == null) {
										ch = playingCurrentChannel;
									}
								}
								for (Channel cht : allChannelList)
									cht.setSelNumber(ch.getNumber());
								
								try
								{
									int pos = ch.getPos();
									String s = ch.getDis();
									channePlayTextView.setText(s);
									if(!viedoSwapFlag)
									{
										if(ch.isIscol())
										{
											col_hit.setText(col_canl);
										}else
										{
											col_hit.setText(col_ok);
										}
										col_hit.setVisibility(View.VISIBLE);
									}
									mEPGAdapter
											.setEpgList(pos != -1 ? ch.getEpgList()
													: new ArrayList<TVEpg>());
									channelEpgListView.setAdapter(mEPGAdapter);
									channelEpgListView.setSelection(pos + 1);
								} catch (Exception e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(Handler_what2);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}, 60 * 3 * 1000, 60 * 3 * 1000);
	}

	// --------------------------------------------------------------------------------------------
	private void updateShowChannelListView() {
		// A voice request (intent extras or play_id) takes the first branch once. The fields are
		// cleared at once, so any nested or later call takes the category branch.
		showChannelList.clear();
		if (voiceTvName != null || voiceWx != null) {
			boolean isWX = false;
			String voice;
			if (voiceWx != null) {
				isWX = true;
				voice = voiceWx;
			} else {
				voice = voiceConver(voiceTvName);
			}
			System.out.println("voiceTvName == " + voiceTvName);
			System.out.println("voice == " + voice);
			voiceTvName = null;
			voiceWx = null;

			// A blank request returns before the welcome layout is hidden.
			if (voice == null || voice.trim().equals("")) {
				return;
			}
			for (Channel ch : allChannelList) {
				boolean isAdd = false;
				// A name request matches the channel name, a vid request the channel's vid (as in
				// voiceWXUpdate).
				if (isWX ? ch.getVid().indexOf(voice) != -1 : ch.getName().indexOf(voice) != -1)
					isAdd = true;
				if (isAdd) {
					if (ch != playingCurrentChannel) {
						// A favourite match opens the favourites category (last index). Any other
						// match opens the channel's own type.
						if (ch.isIscol()) {
							iscol = true;
							typeIndex = tvList.size() - 1;
							for (Channel cht : allChannelList) {
								if (cht.isIscol())
									showChannelList.add(cht);
							}
						} else {
							iscol = false;
							typeIndex = ch.getType();
							for (Channel cht : allChannelList) {
								if (cht.getType() == typeIndex)
									showChannelList.add(cht);
							}
						}

						// Counting starts from voicePos's initial -1, so a match at row 3 leaves
						// voicePos at 2, and the UI later selects voicePos + 1 = 3.
						for (Channel cht : showChannelList) {
							if (cht == ch)
								break;
							voicePos++;
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// runfirst blocks the automatic play in setFirst and
								// onItemSelected until the delayed task below selects the voice
								// row, so that row is played instead of row 0.
								if (voicePos != -1) {
									runfirst = true;
								} else {
									runfirst = false;
								}
								setP();
								showChannelListAdapter = new ChannelListAdapter(
										showChannelList);
								channelListView
										.setAdapter(showChannelListAdapter);
								p_select = 0;
								channelListView
										.setSelector(R.drawable.tv_item_changed_bg);
								typeTextView.setText(tvList.get(typeIndex)
										.getName());
								channelListView.setFocusable(true);
								channelListView
										.setFocusableInTouchMode(true);
								channelListView.requestFocus();
								if (runfirst) {
									// Waits 500 ms so the new adapter is laid out before the row
									// is selected. On first use, setFirst plays the voice channel
									// because runfirst has already been cleared.
									TimerTask tt = new TimerTask() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													runfirst = false;
													if (isfirst) {
														setFirst(voicePos + 1);
														channelListView
																.setSelection(voicePos + 1);
														isfirst = false;
													} else {

														channelListView
																.setSelection(voicePos + 1);
													}
												}
											});
										}
									};
									runfirstTimer.schedule(tt, 500);
								} else {
									if (isfirst) {
										setFirst(0);
										channelListView.setSelection(0);
										isfirst = false;
									} else {
										channelListView.setSelection(0);
									}
								}
							}
						});
					}
					break;
				}
			}

			// voicePos still at -1 (no match, the match already playing, or the match in row 0)
			// re-enters through the category branch with the typeIndex already chosen.
			if (voicePos == -1) {
				updateShowChannelListView();
			}
		} else {
			// The last category shows every favourite. Any other index shows the channels whose
			// type equals it.
			if (typeIndex == tvList.size() - 1) {
				iscol = true;
				for (Channel cht : allChannelList) {
					if (cht.isIscol())
						showChannelList.add(cht);
				}
			} else {
				iscol = false;
				for (Channel ch : allChannelList) {
					if (ch.getType() == typeIndex)
						showChannelList.add(ch);
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// EPG positions are computed before the adapter is created, so rows show the
					// current programme at once.
					setP();
					showChannelListAdapter = new ChannelListAdapter(
							showChannelList);
					channelListView.setAdapter(showChannelListAdapter);
					p_select = 0;
					channelListView
							.setSelector(R.drawable.tv_item_changed_bg);
					typeTextView.setText(tvList.get(typeIndex).getName());
					channelListView.setFocusable(true);
					channelListView.setFocusableInTouchMode(true);
					channelListView.requestFocus();
					if (isfirst) {
						setFirst(0);
						channelListView.setSelection(0);
						isfirst = false;
					} else {
						channelListView.setSelection(0);
					}
				}
			});
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rela.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * True until the first list is shown. setFirst then highlights row 0 or the voice row and
	 * clears it.
	 */
	private Boolean isfirst = true;

	private void setFirst(int index) {
		// Handles the first highlighted row: shows its info, records halfChannel, starts the 10 s
		// auto-full timer and plays it when nothing is playing and no voice jump is pending. An
		// index outside the list throws, and the outer catch ignores it.
		try {
			currentPlayTextView.setVisibility(View.VISIBLE);
			Channel ch = showChannelList.get(index);
			halfChannel = ch;
			try {
				int pos = ch.getPos();
				String s = ch.getDis();
				channePlayTextView.setText(s);
				
				
				if(!viedoSwapFlag)
				{
					if(ch.isIscol())
					{
						col_hit.setText(col_canl);
					}else
					{
						col_hit.setText(col_ok);
					}
					col_hit.setVisibility(View.VISIBLE);
				}
				channelNameTextView_t.setText(ch.getNumber());
				channelNameTextView.setText(" " + ch.getName());
				channelImageView.setImageBitmap(ch.getIcon());
				mEPGAdapter
						.setEpgList(pos != -1 ? ch.getEpgList()
								: new ArrayList<TVEpg>());
				channelEpgListView.setAdapter(mEPGAdapter);
				channelEpgListView.setSelection(pos + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mTimerFull != null) {
				mTimerFull.cancel();
				mTimerFull = null;
			}
			mTimerFull = new Timer();
			mTimerFull.schedule(new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (PlayLive.PLAY) {
								if (!viedoSwapFlag) {
									// Swap video
									swapVideoArea();
								}
							}
						}
					});
				}
			}, 10 * 1000, 10 * 1000);
			if (playingCurrentChannel == null && !runfirst) {
				playingCurrentChannel = ch;

				playLive.Play(playingCurrentChannel);
			}
		} catch (Exception e) {
		}
	}

	private void preType() {
		if (tvList != null) {
			// Wraps downward: from index 0 it goes to the last index, which is favourites.
			typeIndex--;
			if (typeIndex < 0) {
				typeIndex = tvList.size() - 1;
			}
			

			updateShowChannelListView();

		}
	}

	private void nextType() {
		if (tvList != null) {
			// Wraps upward: past the last index it returns to 0.
			typeIndex++;
			if (typeIndex > tvList.size() - 1) {
				typeIndex = 0;
			}
			updateShowChannelListView();
		}
	}

	/**
	 * Time of the last back press in small mode. A second press within 2000 ms of it ends the
	 * process.
	 */
	private long exitTime = 0;
	
	public TextView col_hit;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While full screen is in catch-up mode, diskey handles keys. Keys it does not consume
		// fall through to the menu and super handling at the end.
		if (viedoSwapFlag && ishuibo) {
			if (diskey(event)) {
				return true;
			}
		} else {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				int keyCode = event.getKeyCode();
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// In full screen, back hides a visible info panel, returns to small mode and
					// restarts the 10 s auto-full timer. In small mode it takes two presses to
					// exit.
					if (viedoSwapFlag) {
						if (!fullVisable) {
							fullVisable = true;
							if (mFullScreenChannelInfoTimerTask != null) {
								mFullScreenChannelInfoTimerTask.cancel();
								mFullScreenChannelInfoTimerTask = null;
							}
							channelInfoLinearLayout.setVisibility(View.GONE);
						}
						swapVideoArea();
						if (mTimerFull != null) {
							mTimerFull.cancel();
							mTimerFull = null;
						}
						mTimerFull = new Timer();
						mTimerFull.schedule(new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (PlayLive.PLAY) {
											if (!viedoSwapFlag) {
												swapVideoArea();
											}
										}
									}
								});
							}
						}, 10 * 1000, 10 * 1000);
					} else {
						if (System.currentTimeMillis() - exitTime > 2000) {
							Util.Toast_MSG(MainActivity.this,
									MainActivity.this.getString(R.string.exit_tips),
									0, 0, true);

							exitTime = System.currentTimeMillis();
						} else {
							android.os.Process.killProcess(android.os.Process
									.myPid());
							System.exit(0);
						}
					}
					return true;
				case KeyEvent.KEYCODE_0:
				case KeyEvent.KEYCODE_1:
				case KeyEvent.KEYCODE_2:
				case KeyEvent.KEYCODE_3:
				case KeyEvent.KEYCODE_4:
				case KeyEvent.KEYCODE_5:
				case KeyEvent.KEYCODE_6:
				case KeyEvent.KEYCODE_7:
				case KeyEvent.KEYCODE_8:
				case KeyEvent.KEYCODE_9:
					String inputNumber = null;
					// The digit is the index of the key code in numberKeycode.
					for (int i = 0; i < numberKeycode.length; i++) {
						if (keyCode == numberKeycode[i]) {
							inputNumber = i + "";
							break;
						}

					}
					if (numKeyList.size() >= 3) {
						numKeyList.clear();
					}
					numKeyList.add(inputNumber);

					// Pads by digit count: "5" gives "005", "5" then "2" gives "052", and three
					// digits are used as typed, for example "521".
					if (numKeyList.size() == 1) {
						show_Number = "00" + numKeyList.get(0);
					} else if (numKeyList.size() == 2) {
						show_Number = "0" + numKeyList.get(0)
								+ numKeyList.get(1);
					} else if (numKeyList.size() == 3) {
						show_Number = numKeyList.get(0) + numKeyList.get(1)
								+ numKeyList.get(2);
					}
					numSelTextView.setText(show_Number);
					numSelTextView.setVisibility(View.VISIBLE);
					// Each digit restarts the 3 s wait, so the number is applied 3 s after the
					// last press.
					if (mNumSelectTvTimerTask != null) {
						mNumSelectTvTimerTask.cancel();
						mNumSelectTvTimerTask = null;
					}
					mNumSelectTvTimerTask = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									int num = Integer.parseInt(show_Number);
									// 0 or a value above the number of channels is rejected as
									// invalid. Otherwise the channel whose trimmed number equals
									// show_Number is selected and played, as in setTV, without the
									// info panel.
									if (num == 0 || num > allChannelList.size()) {
										numSelTextView
												.setText(R.string.num_invalid);
									} else {
										for (Channel ch : allChannelList) {
											if (ch.getNumber().trim()
													.equals(show_Number)) {
												if (ch != playingCurrentChannel) // 判断要播放的频道与当前播放的是否相同
												{
													typeIndex = ch.getType();
													updateShowChannelListView();
													int pos = 0;
													for (Channel cht : showChannelList) {
														if (cht == ch)
															break;
														pos++;
													}
													channelListView
															.setSelection(pos);
													playingCurrentChannel = ch;

													playLive.Play(playingCurrentChannel);
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															numSelTextView
																	.setVisibility(View.INVISIBLE);
														}
													});
												}
												break;
											}
										}
									}
									if (mNumHiddenTask != null) {
										mNumHiddenTask.cancel();
										mNumHiddenTask = null;
									}
									mNumHiddenTask = new TimerTask() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													numSelTextView
															.setVisibility(View.INVISIBLE);
												}
											});
										}
									};
									mNumHiddenTimer.schedule(mNumHiddenTask,
											2000);
								}
							});
							// This runs on the timer thread before the posted UI work, so the next
							// digit press starts a new number.
							numKeyList.clear();
						}
					};
					mNumSelectTvTimer.schedule(mNumSelectTvTimerTask, 3000);
					return true;
				case KeyEvent.KEYCODE_DPAD_UP:
					// In full screen, up and down step tv_num through 1..channel count with
					// wraparound, for example 50 → 1 on up with 50 channels. In small mode they go
					// to the list unless it is empty.
					if (viedoSwapFlag) {
						tv_num++;
						if (tv_num > allChannelList.size()) {
							tv_num = 1;
						}

						setTV();
						return true;
					} else {
						if (showChannelList.size() == 0) {
							return true;
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (viedoSwapFlag) {
						tv_num--;
						if (tv_num < 1) {
							tv_num = allChannelList.size();
						}
						setTV();
						return true;
					} else {
						if (showChannelList.size() == 0) {
							return true;
						}
					}
					break;
				// Left and right change the category in small mode and the stream source in full
				// screen.
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (!viedoSwapFlag) {
						preType();
					} else {
						playLive.preAddress();
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (!viedoSwapFlag) {
						nextType();
					} else {
						playLive.nextAddress();
					}
					return true;

				case KeyEvent.KEYCODE_DPAD_CENTER:

					if (viedoSwapFlag) {
						// Cycles 0 → 1 → 2 → 0 through full, 4:3 and 16:9.
						sizeflag++;
						if (sizeflag == 3)
							sizeflag = 0;

						setVidSize(sizeflag);
						return true;
					}
					break;

				case KeyEvent.KEYCODE_MENU:
					
					if(viedoSwapFlag)
					{
						// In full screen a channel with catch-up data enters catch-up at full
						// size. Without it, the menu key toggles the info panel, with a 10 s
						// auto-hide when shown.
						if(playingCurrentChannel!=null&&playingCurrentChannel.getHuibo()!=null&&!(playingCurrentChannel.getHuibo().equals("")))
						{
							ishuibo = true;
							setVidSize(0);
							setHuibo();
						}else
						{
							if(fullVisable)
							{
								fullVisable = false;
								if (mFullScreenChannelInfoTimerTask != null) {
									mFullScreenChannelInfoTimerTask.cancel();
									mFullScreenChannelInfoTimerTask = null;
								}
								mFullScreenChannelInfoTimerTask = new TimerTask() {

									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (viedoSwapFlag) {
													fullVisable = true;
													channelInfoLinearLayout.setVisibility(View.GONE);
												}
											}
										});
									}
								};
								mFullScreenChannelInfoTimer.schedule(mFullScreenChannelInfoTimerTask,
										10 * 1000);

								channelInfoLinearLayout.setVisibility(View.VISIBLE);
							}else
							{
								if (mFullScreenChannelInfoTimerTask != null) {
									mFullScreenChannelInfoTimerTask.cancel();
									mFullScreenChannelInfoTimerTask = null;
								}
								fullVisable = true;
								channelInfoLinearLayout.setVisibility(View.GONE);
							}
						}
						
					}else
					{
						// In small mode the highlighted row's favourite flag is toggled in memory
						// and in the database. In the favourites category the row is also removed
						// from the shown list, and Handler_what2 redraws the list.
						if(showChannelList.size()>p_select)
						{
							Channel channel = showChannelList.get(p_select);
							if (typeIndex != tvList.size() - 1) {
								if (db.isCollect(channel.getVid())) {
									channel.setIscol(false);
									db.upCollect(channel.getVid(), 0, false,
											false);
									Util.Toast_MSG(MainActivity.this,
											MainActivity.this
													.getString(R.string.canle_col),
											0, 0, true);
									col_hit.setText(col_ok);
									handler.sendEmptyMessage(Handler_what2);
									
								} else {
									channel.setIscol(true);
									db.upCollect(channel.getVid(), 0, true,
											false);
									Util.Toast_MSG(MainActivity.this,
											MainActivity.this
													.getString(R.string.canle_success),
											0, 0, true);
									col_hit.setText(col_canl);
									handler.sendEmptyMessage(Handler_what2);
								}
							} else {
								channel.setIscol(false);
								showChannelList.remove(channel);
								db.upCollect(channel.getVid(), 0, false,
										false);
								Util.Toast_MSG(MainActivity.this,
										MainActivity.this
												.getString(R.string.canle_col),
										0, 0, true);
								col_hit.setText("");
								handler.sendEmptyMessage(Handler_what2);
							}
							
							
						}
					}
					break;     
				default:
					break;
				} 
			}
		}
		// Menu events never reach the default handling. Every other key the code above did not
		// consume goes to super.
		if (KeyEvent.KEYCODE_MENU == event.getKeyCode()) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * The receiver that registers in setWebData. voicePos is the row offset found by the voice
	 * branch of updateShowChannelListView, and screenSize is true only for a 1920-pixel-wide
	 * display.
	 */
	private ReceiveSoundCast mReceiveSoundCast = new ReceiveSoundCast();
	private int voicePos = -1;
	private boolean screenSize = false;

	class ReceiveSoundCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent soundIntent) {
			// Handles the two actions registered in setWebData. A request that arrives during
			// catch-up first returns to live, then the channel is looked up by name or by vid.
			String action = soundIntent.getAction();
			if (action.equals("lorvavik_online_tv")) {
				String tv = soundIntent.getStringExtra("tv");
				if (tv != null) {
					if (viedoSwapFlag && ishuibo) {

						backZhiBo();

					}
					voiceUpdate(tv);
				}
			} else if (action.equals("lorvavik_wx_tv")) {
				String vid = soundIntent.getStringExtra("vid");
				if (vid != null) {
					if (viedoSwapFlag && ishuibo) {

						backZhiBo();

					}
					voiceWXUpdate(vid);
				}
			}

		}
	};

	protected void onDestroy() {

		// isexit stops the clock thread, the progress loop and every handler message. The listed
		// timers are cancelled so none of their tasks touch the views afterwards.
		isexit = true;
		try {
			getApplicationContext().unregisterReceiver(mReceiveSoundCast);
		} catch (IllegalArgumentException e) {
			// registered only once a channel list has arrived
		}
		for (Timer t : new Timer[] { mNumSelectTvTimer, mFullScreenChannelInfoTimer, mNumHiddenTimer,
				mFullScreenSelInfoTimer, mTimerEPG, mTimerFull, sizeflagTimer, uplistTimer, runfirstTimer }) {
			if (t != null) {
				t.cancel();
			}
		}
		super.onDestroy();
	}

	private Bitmap readBitmap(int resid) {
		// RGB_565 uses two bytes per pixel instead of four.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		return BitmapFactory.decodeStream(

		this.getResources().openRawResource(resid), null, opt);
	}

	private String voiceConver(String tv_content_name) {
		// Null or blank input gives null. Otherwise apostrophes, hyphens and spaces are removed,
		// so "CCTV-1" becomes "CCTV1". The later indexOf against channel names is case-sensitive.
		String voice = null;
		if (tv_content_name != null && tv_content_name.trim().length() != 0) {
			voice = tv_content_name.trim().replace("'", "").replace("-", "")
					.replace(" ", "");
			// Each check replaces the whole string with a cctvN key when it contains either of
			// that row's two spoken forms. The checks are independent, so the last matching row
			// wins. Text that matches no row is returned cleaned but otherwise unchanged.
			if (voice.indexOf("中央一台") != -1
					|| voice.indexOf("央视一套") != -1) {
				voice = "cctv1";
			}
			if (voice.indexOf("中央二台") != -1
					|| voice.indexOf("央视二套") != -1) {
				voice = "cctv2";
			}
			if (voice.indexOf("中央三台") != -1
					|| voice.indexOf("央视三套") != -1) {
				voice = "cctv3";
			}
			if (voice.indexOf("中央四台") != -1
					|| voice.indexOf("央视四套") != -1) {
				voice = "cctv4";
			}
			if (voice.indexOf("中央五台") != -1
					|| voice.indexOf("央视五套") != -1) {
				voice = "cctv5";
			}
			if (voice.indexOf("中央六台") != -1
					|| voice.indexOf("央视六套") != -1) {
				voice = "cctv6";
			}
			if (voice.indexOf("中央七台") != -1
					|| voice.indexOf("央视七套") != -1) {
				voice = "cctv7";
			}
			if (voice.indexOf("中央八台") != -1
					|| voice.indexOf("央视八套") != -1) {
				voice = "cctv8";
			}
			if (voice.indexOf("中央九台") != -1
					|| voice.indexOf("央视九套") != -1) {
				voice = "cctv9";
			}
			if (voice.indexOf("中央十台") != -1
					|| voice.indexOf("央视十套") != -1) {
				voice = "cctv10";
			}
			if (voice.indexOf("中央11台") != -1
					|| voice.indexOf("央视十一套") != -1) {
				voice = "cctv11";
			}
			if (voice.indexOf("中央12台") != -1
					|| voice.indexOf("央视十二套") != -1) {
				voice = "cctv12";
			}
			if (voice.indexOf("中央13台") != -1
					|| voice.indexOf("央视十三套") != -1) {
				voice = "cctv13";
			}
			if (voice.indexOf("中央14台") != -1
					|| voice.indexOf("央视十四套") != -1) {
				voice = "cctv14";
			}
			if (voice.indexOf("中央15台") != -1
					|| voice.indexOf("央视十五套") != -1) {
				voice = "cctv15";
			}
			if (voice.indexOf("中央16台") != -1
					|| voice.indexOf("央视十六套") != -1) {
				voice = "cctv16";
			}
			if (voice.indexOf("中央17台") != -1
					|| voice.indexOf("央视十七套") != -1) {
				voice = "cctv17";
			}
			if (voice.indexOf("中央18台") != -1
					|| voice.indexOf("央视十八套") != -1) {
				voice = "cctv18";
			}
			if (voice.indexOf("中央19台") != -1
					|| voice.indexOf("央视十九套") != -1) {
				voice = "cctv19";
			}
			if (voice.indexOf("中央20台") != -1
					|| voice.indexOf("央视二十套") != -1) {
				voice = "cctv20";
			}
			if (voice.indexOf("中央21台") != -1
					|| voice.indexOf("央视二十一套") != -1) {
				voice = "cctv21";
			}
			if (voice.indexOf("中央22台") != -1
					|| voice.indexOf("央视二十二套") != -1) {
				voice = "cctv22";
			}
		}
		return voice;
	}

	private void voiceUpdate(String str) {

		String voice = voiceConver(str);
		if (voice == null)
			return;
		for (Channel ch : allChannelList) {
			if (ch.getName().indexOf(voice) != -1) {
				if (ch != playingCurrentChannel) {
					typeIndex = ch.getType();
					updateShowChannelListView();
					int pos = 0;
					for (Channel cht : showChannelList) {
						if (cht == ch)
							break;
						pos++;
					}
					channelListView.setSelection(pos);
					playingCurrentChannel = ch;
					playLive.Play(playingCurrentChannel);
					return;
				}
				break;
			}
		}

	}

	private void voiceWXUpdate(String vid) {

		for (Channel ch : allChannelList) {
			if (ch.getVid().indexOf(vid) != -1) {
				if (ch != playingCurrentChannel) {
					typeIndex = ch.getType();
					updateShowChannelListView();
					int pos = 0;
					for (Channel cht : showChannelList) {
						if (cht == ch)
							break;
						pos++;
					}
					channelListView.setSelection(pos);
					playingCurrentChannel = ch;
					playLive.Play(playingCurrentChannel);
					return;
				}
				break;
			}
		}

	}

	public static void writeChannel(String channel) {
		// Stores under play_id in shared preferences. readChannel returns null when nothing has
		// been stored.
		SharedPrefsUtil.putValue(mainActivity, "play_id", channel);
	}

	public String readChannel() {
		return SharedPrefsUtil.getValue(mainActivity, "play_id", null);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once isexit is set, every message is dropped, so late worker results cannot touch
			// destroyed views.
			if(!isexit)
			{
				switch (msg.what) {
				case Handler_what0:
					// Only the date currently selected is drawn. Example: the user asks for date 2
					// and moves on to 3, so a result with arg1 2 is ignored here, although getData
					// has already cached it in the hash.
					if (atime == msg.arg1) {
						setViewData(msg.arg1);
					}
					break;
				case Handler_what1:
					channelInfoLinearLayout_huibo.setVisibility(View.VISIBLE);
					if (menuDisTimerTask != null) {
						menuDisTimerTask.cancel();
						menuDisTimerTask = null;
					}
					listview.setFocusable(true);
					listview.setFocusableInTouchMode(true);
					listview.requestFocus();
					break;
				case Handler_what2:
					if (showChannelListAdapter != null)
						showChannelListAdapter.notifyDataSetChanged();
					break;
				case Handler_what3:
					getData();
					break;
				case Handler_what_4:
					if (menuAdapter != null)
						menuAdapter.notifyDataSetChanged();
					break;
				case Handler_what_5:
					seekto();
					break;
				case Handler_what_6:
					re_bottom.setVisibility(View.GONE);// 底部面板隐藏
					break;
				case Handler_what_7:
					// Formats the clock as two-digit hours, minutes and seconds joined by
					// full-width colons, for example 9:05:03 becomes "09：05：03".
					Calendar c = Calendar.getInstance();
					int hour = c.get(Calendar.HOUR_OF_DAY);
					String h_str = "";
					if (hour < 10) {
						h_str = "0" + hour;
					} else {
						h_str = hour + "";
					}
					int minute = c.get(Calendar.MINUTE);
					String m_str = "";
					if (minute < 10) {
						m_str = "0" + minute;
					} else {
						m_str = minute + "";
					}
					int second = c.get(Calendar.SECOND);
					String s_str = "";
					if (second < 10) {
						s_str = "0" + second;
					} else {
						s_str = second + "";
					}
					time_system.setText(h_str + "：" + m_str + "："
							+ s_str);
					break;

				}
			}
			
		}
	};

	public static String getVersion(Context context) {
		// Returns the package's versionName, or an empty string when the package lookup fails.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private LinearLayout channelpalydaylinear_huibo = null;// 日期列表控件
	private LinearLayout channelInfoLinearLayout_huibo = null;// 回播fragemnt菜单
	private ListView listview = null;// 列表控件
	private LinearLayout p_visi = null;// 加载控件
	private ArrayList<DatelistInfo> datelist = null;// 日期列表数据
	/**
	 * atime indexes the channel's date list, and 0 is the first date. w and h are the date and row
	 * of the programme being played back. MenuAdapter uses them to light icons, and w = h = 0
	 * marks live.
	 */
	int atime = 0;// 选择日期值
	int w = 0, h = 0;// 播放选中日期值..选中节目index
	private boolean isexit = false;// 线程退出标识
	private int disFlag = 1;// 位置标识
	/**
	 * True while full screen is in catch-up mode, which routes keys to diskey.
	 */
	private boolean ishuibo = false;// 回播标识
	private boolean runfirst = false;
	private Timer runfirstTimer = new Timer();
	
	public boolean iscol = false;

	// 要播放或回播的channel
	private Channel channel = null;
	/**
	 * When set, setViewData draws the date bar after the first fetch has filled the channel's date
	 * list.
	 */
	boolean isfirstdata = false;
	TimerTask menuDisTimerTask = null;
	Timer menuDisTimer = new Timer();
	MenuAdapter menuAdapter = null;

	private LayoutInflater inflater;
	private RelativeLayout rela = null;

	// 进入当前频道的回播
	private void setHuibo() {
		// Catch-up works on a snapshot of the playing channel. The HD badge follows its hd value,
		// and isloading stays false so diskey ignores keys until date data has arrived.
		channel = playingCurrentChannel;
		zhibo_icon.setVisibility(View.GONE);
		channelNameTextView_t_huibo.setText(channel.getNumber());
		channelNameTextView_huibo.setText(" " + channel.getName());
		channelImageView_huibo.setImageBitmap(channel.getIcon());
		if (channel.getHd() == 0) {
			hd_huibo.setVisibility(View.GONE);
		} else {
			hd_huibo.setVisibility(View.VISIBLE);
		}
		isloading = false;
		setData();
	}

	private void inItView() {
		inflater = LayoutInflater.from(this);
		channelpalydaylinear_huibo = (LinearLayout) findViewById(R.id.channelpalydaylinear_huibo);
		channelInfoLinearLayout_huibo = (LinearLayout) findViewById(R.id.channelInfoLinearLayout_huibo);
		listview = (ListView) findViewById(R.id.channelEpgListView_huibo);
		p_visi = (LinearLayout) findViewById(R.id.channelEpgListView_pro_huibo);
		listview.setFocusable(true);
		listview.setFocusableInTouchMode(true);
		listview.requestFocus();
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> arg0,
					View arg1, int arg2, long arg3) {
				// Row 0 of date 0 is the live entry and returns to live.
				if (atime == 0 && arg2 == 0) {
					backZhiBo();
				} else {
					if (channel.getHash_info().containsKey(atime)) {
						ArrayList<HuibolistInfo> huibolistInfo_list = channel
								.getHash_info().get(atime);
						if (huibolistInfo_list != null
								&& huibolistInfo_list.size() > arg2) {
							HuibolistInfo huiboinfo = huibolistInfo_list
									.get(arg2);

							// Entries with the fixed placeholder title are skipped and do nothing.
							if (!huiboinfo.getTitle().equals("此时段暂无节目提供")) {
								w = atime;
								h = arg2;
								name_text.setText(huiboinfo.getTitle());
								huibo_icon.setVisibility(View.VISIBLE);
								loadingTextView.setText(channel
										.getDatelistInfo_list().get(atime)
										.getName()
										+ "\t"
										+ huiboinfo.getTime()
										+ " \t"
										+ huiboinfo.getTitle());
								errorTextView
										.setText(getString(R.string.loading_huibo_movie));
								loadingLinearLayout.setVisibility(View.VISIBLE);
								errorTextView.setVisibility(View.VISIBLE);
								videoBackRelativeLayout
										.setVisibility(View.VISIBLE);
								buffingLinearLayout
										.setVisibility(View.INVISIBLE);
								// bofanflag is bumped so only this newest request may start
								// playback in getHitPalyUrl.
								bofanflag++;
								channelInfoLinearLayout_huibo
										.setVisibility(View.GONE);
								// Progress state is reset and the current stream is stopped before
								// the new address is fetched.
								isplay = false;
								isbuf = false;
								isseeking = false;
								seekbar.setProgress(0);
								time_text.setText("00:00:00");
								ctime_text.setText("/00:00:00");
								playLive.stopPlayback();
								mDuration = -1;
								cDuration = -1;
								getHitPalyUrl(bofanflag, huiboinfo);
								handler.sendEmptyMessage(Handler_what_4);
							}
						}
					}
				}
			}
		});
		initpalyView();
	}

	public RelativeLayout re_bottom = null;// 底部面板界面
	private RelativeLayout pause_re = null;// 暂停界面
	private RelativeLayout time_system_re = null;// 系统时间
	public boolean iszhibo = true;
	private boolean isloading = false;
	private SeekBar seekbar = null;// 进度
	private ImageView huibo_icon = null;// 回播图标显示
	private ImageView zhibo_icon = null;// 直播图标显示
	private TextView ctime_text = null;// 当前时间显示
	private TextView time_system = null;// 系统时间
	private TextView time_text = null;// 滑动显示时间
	private TextView name_text = null;// 节目名称
	private DataBaseManger db = null;// 数据库
	private ArrayList<DBInfo> dbinfo_list = null;// 数据库取出的数据

	private int p_select = 0;

	boolean iswebdata = false;
	boolean iswebok = false;

	/**
	 * 初始化播放控件
	 * */
	private void initpalyView() {
		re_bottom = (RelativeLayout) findViewById(R.id.playmv_bottom);
		pause_re = (RelativeLayout) findViewById(R.id.playmv_pause);
		seekbar = (SeekBar) findViewById(R.id.playmv_Seek);
		huibo_icon = (ImageView) findViewById(R.id.huibo_flagview_iamge);
		zhibo_icon = (ImageView) findViewById(R.id.zhibo_flagview_iamge);
		ctime_text = (TextView) findViewById(R.id.playmv_seekCTime);
		time_system = (TextView) findViewById(R.id.playmv_time_text);
		time_text = (TextView) findViewById(R.id.playmv_seekCTime_p);
		name_text = (TextView) findViewById(R.id.playmv_seekCTime_name);
		time_system_re = (RelativeLayout) findViewById(R.id.playmv_time_system);
		// Progress runs from 0 to 1000, so it holds thousandths of the programme duration.
		seekbar.setMax(1000);
		// 初始化系统时间
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Posts a clock update every 300 ms until isexit is set.
				while (!isexit) {
					handler.sendEmptyMessage(Handler_what_7);
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isexit)
						break;
				}
			}
		}).start();
	}

	private void setData() {
		// Opens the menu with its 10 s auto-hide and resets to the first date. If the channel
		// already has a date list, the bar is drawn now and the cached first-date list is dropped
		// so it is fetched again. Otherwise setViewData draws the bar after the first fetch.
		channelInfoLinearLayout.setVisibility(View.GONE);
		menuVer();
		atime = 0;
		if (channel.getDatelistInfo_list().size() > 0) {
			isloading = true;
			isfirstdata = false;
			huiboView(0);
			channel.getHash_info().remove(0);
			getData(0);
		} else {
			isfirstdata = true;
			getData(0);
		}
	}

	private void menuVer() {
		// Each call restarts the 10 s countdown, so any interaction with the menu keeps it open.
		channelInfoLinearLayout_huibo.setVisibility(View.VISIBLE);
		if (menuDisTimerTask != null) {
			menuDisTimerTask.cancel();
			menuDisTimerTask = null;
		}
		menuDisTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						channelInfoLinearLayout_huibo.setVisibility(View.GONE);
					}
				});
			}
		};
		menuDisTimer.schedule(menuDisTimerTask, 1000 * 10);
	}

	private void setViewData(int atime) {
		// Called on the UI thread with a date whose list is cached. It draws the bar if pending,
		// hides the spinner, shows the programme list and gives it focus.
		if (isfirstdata) {
			huiboView(atime);
		}
		isfirstdata = false;
		p_visi.setVisibility(View.GONE);
		if (channel.getHash_info().containsKey(atime)) {
			ArrayList<HuibolistInfo> huibolistInfo_list = channel.getHash_info()
					.get(atime);
			menuAdapter = new MenuAdapter(huibolistInfo_list);
			listview.setAdapter(menuAdapter);
			channelInfoLinearLayout_huibo.setFocusable(true);
			listview.setFocusable(true);
			listview.setFocusableInTouchMode(true);
			listview.requestFocus();
		}

		// The full-screen info timer is cancelled and the panel counts as hidden while catch-up is
		// active.
		if (mFullScreenChannelInfoTimerTask != null) {
			mFullScreenChannelInfoTimerTask.cancel();
			mFullScreenChannelInfoTimerTask = null;
		}
		fullVisable = true;
	}

	private void getData(final int atime) {
		// The first date uses the catch-up base address plus the channel's huibo value, and other
		// dates use date_base_url plus the date's val.
		p_visi.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				try {
					String url = "";
					if (atime == 0) {// 播放流地址
						url = XmlPullPaser.huibo_url + channel.getHuibo();
					} else {
						url = channel.getDate_base_url()
								+ channel.getDatelistInfo_list().get(atime)
										.getVal();
					}
					DataSet dataSet = Util.getDataSet(MainActivity.this, url);
					if (dataSet != null) {
						// The first response (no date list yet) fills the channel's cur, base
						// addresses and date list, and sets isloading so diskey starts handling
						// keys.
						if (channel.getDatelistInfo_list().size() == 0) {
							isloading = true;
							channel.setCur(dataSet.getCur());
							channel.setDate_base_url(dataSet
									.getDate_base_url());
							channel.setPlay_base_url(dataSet
									.getPlay_base_url());
							channel.setDatelistInfo_list(dataSet
									.getDatelistInfo_list());
						}
						// Every result is cached by date index before Handler_what0 is posted with
						// the date in arg1.
						channel.getHash_info().put(atime,
								dataSet.getHuibolistInfo_list());
						Message msg = handler.obtainMessage();
						msg.what = Handler_what0;
						msg.arg1 = atime;
						handler.sendMessage(msg);
					} else {
						// A failure on the first date returns to live. Failures on other dates
						// post nothing, so the progress view stays visible.
						if (atime == 0) {
							runOnUiThread(new Runnable() {
								public void run() {
									
									backZhiBo();
								}
							});

						}
					}
				} catch (Exception e) {
					if (atime == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								backZhiBo();
							}
						});

					}
				}
			}
		}).start();
	}

	private void huiboView(int child) {
		// Rebuilds the whole date bar on each call. Entry 0 gets the today label, entry 1 the
		// lasttoday label and the rest their own names, each with a weekday from Util.getWeek.
		datelist = channel.getDatelistInfo_list();
		channelpalydaylinear_huibo.removeAllViews();
		for (int i = 0; i < datelist.size(); i++) {
			View view = inflater.inflate(R.layout.huiboview, null);
			TextView btn = (TextView) view.findViewById(R.id.huiboview_btn);
			LinearLayout btn_linear = (LinearLayout) view
					.findViewById(R.id.huiboview_linear);
			TextView wek_btn = (TextView) view.findViewById(R.id.huiboview_wek);
			String wek_str = Util.getWeek(datelist.get(i).getName(),
					channel.getCur(), this);

			wek_btn.setText(wek_str);

			if (i == 0) {
				btn.setText(getString(R.string.today));
			} else if (i == 1) {
				btn.setText(getString(R.string.lasttoday));
			} else {
				btn.setText(datelist.get(i).getName());
			}

			// The entry at child is drawn as selected, with white text and the huibo_day_no
			// background.
			if (child == i) {
				btn.setTextColor(Color.parseColor("#ffffff"));
				wek_btn.setTextColor(Color.parseColor("#ffffff"));
				btn_linear.setBackgroundResource(R.drawable.huibo_day_no);
			} else {
				btn_linear.setBackgroundResource(R.drawable.huibo_day_yes);
			}
			final int c = i;
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					menuVer();
					// Tapping the date already selected only shows a toast. Any other date clears
					// the list, then either shows the cached list or fetches it.
					if (c == atime) {
						Toast.makeText(
								mainActivity,
								MainActivity.this
										.getString(R.string.p_play_to)
										+ btn.getText().toString(),
								Toast.LENGTH_SHORT).show();
					} else {
						atime = c;
						listview.setAdapter(null);
						if (channel.getHash_info().containsKey(atime)) {
							huiboView(atime);
							setViewData(atime);
						} else {
							huiboView(atime);
							getData(atime);
						}
					}
				}
			});
			channelpalydaylinear_huibo.addView(view);
		}
	}

	

	/**
	 * A generation counter for playback requests. getHitPalyUrl captures its value, and a slower
	 * earlier request that returns after a newer selection is not played.
	 */
	private int bofanflag = 0;

	private void getHitPalyUrl(final int flag, final HuibolistInfo huiboinfo) {
		try {

			new Thread(new Runnable() {
				@Override
				public void run() {
					// The address carries the device model and a fixed source parameter. It is
					// tried at most twice, and the loop stops at the first non-null result.
					String link = channel.getPlay_base_url()
							+ huiboinfo.getSrc() + "&oemid=" + Build.MODEL
							+ "&from=android";
					DataSet dataSet = null;
					for (int i = 0; i < 2; i++) {
						Util.printMsg("PlayMVActivity", "播放地址--" + i + "---",
								link);
						dataSet = Util.getDataSet(MainActivity.this, link);
						if (dataSet != null) {
							break;
						}
					}
					// A missing result or an empty address list shows the error toast and the menu
					// through setComp.
					if (dataSet == null
							|| dataSet.getPlayUrlInfo_list().size() <= 0) {
						Util.printMsg("PlayMVActivity", "+播放地址", "没有得到播放地址");
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mainActivity.setComp(true);
							}
						});
					} else {
						// The fetched details are copied into the programme entry before playHuibo
						// reads them.
						huiboinfo.setPlaytype(dataSet.getPlaytype());
						huiboinfo.setBytes(dataSet.getBytes());
						huiboinfo.setDuration(dataSet.getDuration());
						huiboinfo.setUpdatetime(dataSet.getUpdatetime());
						huiboinfo.setPlayUrlInfo_list(dataSet
								.getPlayUrlInfo_list());
						if (flag == bofanflag) {
							playLive.playHuibo(huiboinfo);

						}
					}
				}
			}).start();

		} catch (Exception e1) {
			Util.printMsg("PlayMVActivity", "播放--地址", "没有得到播放地址");
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mainActivity.setComp(true);
				}
			});
		}
	}

	Handler seekHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Each tick computes elapsed time as the summed durations of segments before
				// paly_count plus the player position, and the progress as 1000 * elapsed / total.
				// Example: two segments of 300000 with paly_count 1 and position 60000 give
				// 360000; with a total of 900000 the progress is 400. Any exception, such as a
				// zero total, skips the tick.
				if (isloading && !iszhibo) {
					if (isplay) {
						if (playLive.playUrlInfo_list != null) {
							long po = 0;
							for (int i = 0; i < playLive.paly_count; i++) {
								long pp = Integer.valueOf(playLive.playUrlInfo_list
										.get(i).getDuration());
								po = po + pp;
							}
							mDuration = playLive.mMediaPlayer.getCurrentPosition()
									+ po;
						}
						if (playLive.huibolistInfo != null) {
							cDuration = Integer.valueOf(playLive.huibolistInfo
									.getDuration());
						}
						int p_se = (int) (1000 * mDuration / cDuration);
						seekbar.setProgress(p_se);
						seekbar.setSecondaryProgress(p_se);
						setSeekText(mDuration, true);
					}
				}
			} catch (Exception e) {
			}
		}
	};
	Timer toTimer = new Timer();
	ToTask toTask = null;

	/**
	 * Posts Handler_what_5, so seekto runs on the UI thread.
	 */
	class ToTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(Handler_what_5);
		}
	}

	/**
	 * After a left/right key is released, the seek waits sektotime ms. Each held step adds 2 to
	 * seekadd before use, up to addend: 8, 10, 12, 14, 16, 17, 17 thousandths per repeat, and
	 * release resets it to 6.
	 */
	private int sektotime = 2000;// 松开按键后执行跳转的延时毫秒数
	public boolean isseeking = false;// 当前是否正在滑动
	private int seekadd = 6;
	private int addend = 17;

	public void startSeek() {
		// Posts a progress update every second. It ends on exit, when a seek starts, or when
		// isplay is false, so a stopped loop needs another startSeek call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (isexit)
						break;
					if (isplay) {
						if (isseeking)
							break;
						seekHandler.sendEmptyMessage(Handler_what0);
					} else {
						break;
					}
				}
			}
		}).start();
	}

	public void setSeekText(long mD, boolean iscolor) {
		String time = Util.timeToStr(mD);
		String time_all = Util.timeToStr(cDuration);
		// true is used by the regular progress update (white text, focused thumb), and false while
		// scrubbing (yellow text, normal thumb).
		if (iscolor) {
			time_text.setTextColor(Color.parseColor("#ffffff"));
			seekbar.setThumb(getResources().getDrawable(R.drawable.thumb_focused));
		} else {

			seekbar.setThumb(getResources().getDrawable(R.drawable.thumb_normal));
			time_text.setTextColor(Color.parseColor("#ffd34e"));
		}
		time_text.setText(time);
		ctime_text.setText("/" + time_all);

	}

	public void seekto() {
		try {
			isseeking = true;
			int progress = seekbar.getProgress();
			// Maps progress to a target time and finds its segment. Example: segments 300, 300 and
			// 300 with progress 500 give 900 * 500 / 1000 = 450. The running ends are 300 and then
			// 600, and 600 > 450 puts the target in segment 1 at offset 450 - 300 = 150.
			long newposition = (cDuration * progress / 1000);
			int p = 0;
			long p3 = 0;
			if (playLive.playUrlInfo_list != null) {
				long po = 0;
				long p1 = 0;
				for (int i = 0; i < playLive.playUrlInfo_list.size(); i++) {
					long pp = Long.valueOf(playLive.playUrlInfo_list.get(i)
							.getDuration());
					po = po + pp;
					// The first segment whose running end passes newposition holds the target, and
					// p1 is that segment's start. A newposition at or past the total falls in the
					// last segment.
					if (newposition < po || i == playLive.playUrlInfo_list.size() - 1) {
						p3 = newposition - p1;
						p = i;
						break;
					}
					p1 = po;
				}
			}
			// A target in the current segment is a plain seek. Otherwise that segment is started
			// and the offset is parked in upc for setmPrepared to apply.
			if (playLive.paly_count == p) {
				playLive.seekTo(p3);
				playLive.mMediaPlayer.start();
			} else {
				playLive.paly_count = p;
				upc = p3;
				playLive.playmv(playLive.playUrlInfo_list.get(p).getSrc());
			}
			pause_re.setVisibility(View.GONE);
			time_system_re.setVisibility(View.GONE);

		} catch (Exception e) {
		}
	}

	/**
	 * mDuration is the elapsed time and cDuration the programme total, with -1 meaning unknown.
	 * upc is a pending in-segment seek offset, and -100 means none. sektime is the bottom panel's
	 * auto-hide delay in ms.
	 */
	public long mDuration = -1, cDuration = -1;
	public boolean isplay = false;
	public boolean isbuf = false;
	public int sektime = 5000;
	Timer seekTimer = new Timer();
	TimerTask seekTimerTask = null;
	long upc = -100;
	public Timer bottomTimer = new Timer();
	public BottomGoneTask bottomGoneTask = null;

	public void setmSeekComplete() {
		// Restarts the bottom panel's auto-hide. If a seek was in progress, it clears the flag,
		// blocks the calling thread for 2 s, then restarts the progress loop.
		if (bottomGoneTask != null) {
			bottomGoneTask.cancel();
			bottomGoneTask = null;
		}
		bottomGoneTask = new BottomGoneTask();
		bottomTimer.schedule(bottomGoneTask, sektime);
		if (isseeking) {
			isseeking = false;
			try {
				Thread.sleep(2000);// 停顿2秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (seekTimerTask != null) {
				seekTimerTask.cancel();
				seekTimerTask = null;
			}
			startSeek();
		}
	}

	/**
	 * 播放已开始
	 * */
	public void setmPrepared() {
		// Only the first prepare after a reset does work, because isbuf guards it. A pending upc
		// is applied with pause, seek and start, and the progress loop resumes after 5 s. On the
		// first segment the bottom panel is shown with its auto-hide.
		isplay = true;
		if (!isbuf) {
			isbuf = true;

			if (upc != -100) {
				playLive.pause();
				playLive.seekTo(upc);
				playLive.start();
				upc = -100;
				if (seekTimerTask != null) {
					seekTimerTask.cancel();
					seekTimerTask = null;
				}
				seekTimerTask = new TimerTask() {
					@Override
					public void run() {
						mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isseeking = false;
								startSeek();
							}

						});

					}
				};
				seekTimer.schedule(seekTimerTask, 5000);

				if (bottomGoneTask != null) {
					bottomGoneTask.cancel();
					bottomGoneTask = null;
				}
				re_bottom.setVisibility(View.VISIBLE);// 底部面板显示
				bottomGoneTask = new BottomGoneTask();
				bottomTimer.schedule(bottomGoneTask, sektime);

			}

			if (playLive.paly_count == 0) {
				if (bottomGoneTask != null) {
					bottomGoneTask.cancel();
					bottomGoneTask = null;
				}

				re_bottom.setVisibility(View.VISIBLE);// 底部面板显示

				bottomGoneTask = new BottomGoneTask();
				bottomTimer.schedule(bottomGoneTask, sektime);
			}
			if (!isseeking) {
				startSeek();
			}
		}
	}

	/**
	 * 播放完成或出错时执行，显示提示并打开回播菜单
	 * */
	public void setComp(boolean iserror) {
		// The toast shows the error image when iserror is true and the finished image otherwise.
		// The menu then opens without an auto-hide timer, so it stays until it is dismissed.
		videoBackRelativeLayout.setVisibility(View.VISIBLE);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 30);

		toast.setDuration(Toast.LENGTH_LONG);
		View view = inflater.inflate(R.layout.set_toast, null);
		ImageView msgview = (ImageView) view.findViewById(R.id.set_message);

		if (iserror) {
			msgview.setImageResource(R.drawable.play_error_icon);
		} else {
			msgview.setImageResource(R.drawable.play_over_icon);
		}

		toast.setView(view);
		toast.show();

		channelInfoLinearLayout_huibo.setVisibility(View.VISIBLE);
		if (menuDisTimerTask != null) {
			menuDisTimerTask.cancel();
			menuDisTimerTask = null;
		}
		listview.setFocusable(true);
		listview.setFocusableInTouchMode(true);
		listview.requestFocus();

	}

	private void backZhiBo() {
		// Resetting w and h to 0 marks the live row as current in MenuAdapter. The live icon is
		// shown for 10 s.
		w = 0;
		h = 0;
		huibo_icon.setVisibility(View.GONE);
		zhibo_icon.setVisibility(View.VISIBLE);
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						zhibo_icon.setVisibility(View.GONE);
					}
				});
			}
		}, 10 * 1000);
		setVidSize(sizeflag);
		ishuibo = false;
		channelInfoLinearLayout_huibo.setVisibility(View.GONE);
		re_bottom.setVisibility(View.GONE);
		pause_re.setVisibility(View.GONE);
		time_system_re.setVisibility(View.GONE);
		// The live stream is restarted only when iszhibo is false.
		if (!iszhibo) {
			
			playLive.Play(playingCurrentChannel);
		}
		
		
		
		fullVisable = false;

		channelInfoLinearLayout.setVisibility(View.VISIBLE);
		channelListView.setFocusable(true);
		channelListView.setFocusableInTouchMode(true);
		channelListView.requestFocus();
		// Shows the live info panel again and hides it after 10 s if the video is still full
		// screen.
		mFullScreenChannelInfoTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (viedoSwapFlag) {
							fullVisable = true;
							channelInfoLinearLayout.setVisibility(View.GONE);
						}
					}
				});
			}
		};
		mFullScreenChannelInfoTimer.schedule(mFullScreenChannelInfoTimerTask,
				10 * 1000);

		// Clears every catch-up progress field and empties the lists, so a later setHuibo starts
		// from scratch.
		mDuration = -1;
		cDuration = -1;
		isplay = false;
		isbuf = false;
		isloading = false;
		atime = 0;
		isseeking = false;
		listview.setAdapter(null);
		channelpalydaylinear_huibo.removeAllViews();
		seekbar.setProgress(0);
		time_text.setText("00:00:00");
		ctime_text.setText("/00:00:00");
	}

	public boolean diskey(KeyEvent event) {
		// Returns true, consuming the key, while exiting or before catch-up data has loaded. A
		// false return lets dispatchKeyEvent pass the key on.
		if (isexit)
			return true;
		if (!isloading)
			return true;
		try {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				int keyCode = event.getKeyCode();
				switch (keyCode) {
				// Back works in layers: it closes the menu (and goes live if iszhibo), resumes
				// from pause, hides the bottom panel, and only then returns to live.
				case KeyEvent.KEYCODE_BACK:
					if (channelInfoLinearLayout_huibo.isShown()) {
						channelInfoLinearLayout_huibo.setVisibility(View.GONE);
						if (iszhibo) {
							backZhiBo();
						}
					} else if (pause_re.isShown()) {
						pause_re.setVisibility(View.GONE);
						time_system_re.setVisibility(View.GONE);
						re_bottom.setVisibility(View.GONE);
						playLive.mMediaPlayer.start();
					} else if (re_bottom.isShown()) {
						re_bottom.setVisibility(View.GONE);
					} else {
						backZhiBo();
					}
					return true;
				case KeyEvent.KEYCODE_MENU:
					// Toggles the catch-up menu only when dates exist. Opening it hides the pause,
					// clock and bottom overlays.
					if (isloading) {
						if (datelist == null || datelist.size() <= 0)
							return true;
						if (!channelInfoLinearLayout_huibo.isShown()) {
							pause_re.setVisibility(View.GONE);
							time_system_re.setVisibility(View.GONE);
							re_bottom.setVisibility(View.GONE);
							menuVer();
							listview.setFocusable(true);
							listview.setFocusableInTouchMode(true);
							listview.requestFocus();
						} else {
							channelInfoLinearLayout_huibo.setVisibility(View.GONE);
						}
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// With the menu open, left and right change the date with wraparound, using
					// the cache or fetching. Otherwise, during playback they pause the player and
					// move the progress by seekadd, clamped to 0..1000. Example: from 500 the
					// first step of 8 gives 492.
					if (channelInfoLinearLayout_huibo.isShown()) {
						menuVer();
						atime--;
						listview.setAdapter(null);
						if (atime < 0) {
							atime = datelist.size() - 1;
						}
						if (channel.getHash_info().containsKey(atime)) {
							huiboView(atime);
							setViewData(atime);
						} else {
							huiboView(atime);
							getData(atime);
						}
					} else {
						if (isloading && !iszhibo) {
							if (isplay) {

								seekadd += 2;
								if (seekadd >= addend) {
									seekadd = addend;
								}
								if (toTask != null) {
									toTask.cancel();
									toTask = null;
								}
								isseeking = true;

								if (bottomGoneTask != null) {
									bottomGoneTask.cancel();
									bottomGoneTask = null;
								}
								playLive.mMediaPlayer.pause();

								re_bottom.setVisibility(View.VISIBLE);// 底部面板显示

								pause_re.setVisibility(View.GONE);
								time_system_re.setVisibility(View.GONE);

								int seekP = seekbar.getProgress();
								seekP = seekP - seekadd;
								if (seekP < 0) {
									seekP = 0;
								}
								seekbar.setProgress(seekP);
								setSeekText(seekP * cDuration / 1000, false);
							}
						}
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (channelInfoLinearLayout_huibo.isShown()) {
						menuVer();
						atime++;
						listview.setAdapter(null);
						if (atime >= datelist.size()) {
							atime = 0;
						}
						if (channel.getHash_info().containsKey(atime)) {
							huiboView(atime);
							setViewData(atime);
						} else {
							huiboView(atime);
							getData(atime);
						}
					} else {
						if (isloading && !iszhibo) {
							if (isplay) {

								seekadd += 2;
								if (seekadd >= addend) {
									seekadd = addend;
								}
								if (toTask != null) {
									toTask.cancel();
									toTask = null;
								}
								isseeking = true;

								if (bottomGoneTask != null) {
									bottomGoneTask.cancel();
									bottomGoneTask = null;
								}
								playLive.mMediaPlayer.pause();

								re_bottom.setVisibility(View.VISIBLE);// 底部面板显示

								pause_re.setVisibility(View.GONE);
								time_system_re.setVisibility(View.GONE);

								int seekP = seekbar.getProgress();
								seekP = seekP + seekadd;
								if (seekP > 1000) {
									seekP = 1000;
								}
								seekbar.setProgress(seekP);
								setSeekText((seekP * cDuration) / 1000, false);
							}
						}
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_UP:
					// With the menu open, up and down keep it alive and break out with false, so
					// the list handles the key. Otherwise the key is consumed.
					if (channelInfoLinearLayout_huibo.isShown()) {
						menuVer();
						break;
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (channelInfoLinearLayout_huibo.isShown()) {
						menuVer();
						break;
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// Centre toggles pause during catch-up playback while the menu is closed. With
					// the menu open the key falls through to the list.
					if (isloading && !iszhibo && isplay
							&& !channelInfoLinearLayout_huibo.isShown()) {
						if (playLive.mMediaPlayer != null) {
							if (playLive.mMediaPlayer.isPlaying()) {
								pause_re.setVisibility(View.VISIBLE);
								re_bottom.setVisibility(View.VISIBLE);
								playLive.pause();
								time_system_re
										.setVisibility(View.VISIBLE);
							} else {
								pause_re.setVisibility(View.GONE);
								re_bottom
										.setVisibility(View.GONE);
								playLive.start();
								time_system_re.setVisibility(View.GONE);
							}
						}
						return true;
					}
					if (!channelInfoLinearLayout_huibo.isShown()) {
						return true;
					}
					break;

				default:
					break;
				}

			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				int keyCode = event.getKeyCode();
				// Any key release resets the scrub step to 6.
				seekadd = 6;
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (isloading && !iszhibo) {
						if (isplay) {
							if (toTask != null) {
								toTask.cancel();
								toTask = null;
							}
							// Each release reschedules the seek, so it runs sektotime ms after the
							// last release of a scrub.
							toTask = new ToTask();
							toTimer.schedule(toTask, sektotime);
						}
					}
					return true;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (isloading && !iszhibo) {
						if (isplay) {
							if (toTask != null) {
								toTask.cancel();
								toTask = null;
							}
							toTask = new ToTask();
							toTimer.schedule(toTask, sektotime);
						}
					}
					return true;
				default:
					break;
				}
			}
		} catch (Exception e) {
			super.dispatchKeyEvent(event);
		}
		return false;
	}

	// 底部面板回收时间
	public class BottomGoneTask extends TimerTask {
		/**
		 * Runs on the timer thread and hides the bottom panel through the handler, unless the
		 * pause overlay is showing.
		 */
		@Override
		public void run() {
			if (!pause_re.isShown()) {
				handler.sendEmptyMessage(Handler_what_6);
			}
		}
	}

	// ------------------------------适配器-------------------
	class MenuAdapter extends BaseAdapter {
		/**
		 * Lists the programmes of the selected date. Row 0 of the first date is the live entry and
		 * is lit when w and h are both 0. Other rows are lit when atime equals w and the row
		 * equals h. getItem returns null and getItemId 0.
		 */
		ArrayList<HuibolistInfo> huibolistInfo_list;

		public MenuAdapter(ArrayList<HuibolistInfo> huibolistInfo_list) {
			this.huibolistInfo_list = huibolistInfo_list;
		}

		@Override
		public int getCount() {
			return huibolistInfo_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			AdapterView adapterView = null;
			// Row views are reused. The holder stored in the tag caches the name and icon views,
			// so they are looked up only once per inflated row.
			if (arg1 == null) {
				adapterView = new AdapterView();
				arg1 = inflater.inflate(R.layout.huiboview_item, null);
				adapterView.btn_name = (TextView) arg1
						.findViewById(R.id.huiboview_item_name);
				adapterView.icon = (ImageView) arg1
						.findViewById(R.id.huiboview_item_icon);
				arg1.setTag(adapterView);
			} else {
				adapterView = (AdapterView) arg1.getTag();
			}

			if (arg0 == 0 && atime == 0) {
				if (w == 0 && h == 0) {
					adapterView.icon
							.setImageResource(R.drawable.huibo_zhibo_icon_yes);
				} else {
					adapterView.icon
							.setImageResource(R.drawable.huibo_zhibo_icon_no);
				}
			} else {
				if (atime == w) {
					if (h == arg0) {
						adapterView.icon
								.setImageResource(R.drawable.huibo_huibo_icon_yes);
					} else {
						adapterView.icon
								.setImageResource(R.drawable.huibo_huibo_icon_no);
					}
				} else {
					adapterView.icon
							.setImageResource(R.drawable.huibo_huibo_icon_no);
				}
			}

			HuibolistInfo huibolistInfo = huibolistInfo_list.get(arg0);
			adapterView.btn_name.setText(huibolistInfo.getTime() + "\t\t"
					+ huibolistInfo.getTitle());
			return arg1;
		}
	}

	/**
	 * A view holder for MenuAdapter rows. Its name shadows android.widget.AdapterView, which is
	 * why listeners in this class spell that type out in full.
	 */
	class AdapterView {
		TextView btn_name;
		ImageView icon;
	}

}
