/*
 * A full-screen live TV player driven by remote-control keys, which also plays back recorded
 * programmes (the "huibo" paths) as a sequence of segments. onCreate builds the views and
 * registers the player listeners, then initDate fetches the channel catalogue on a worker thread
 * and posts HAND_UPDATE_LIST and HAND_PLAY_VIDEO to the main-thread handler. That handler is the
 * hub: worker threads, the one-second Timer task and player callbacks send it messages so UI
 * changes run on the UI thread. dispatchKeyEvent routes keys to one of three layers: the sliding
 * channel list (columns tracked by listViewIndex), the settings menu, or plain playback. Live
 * playback cycles through a channel's addresses by playUrlResource when playback times out or
 * fails. Recorded playback maps a 0..1000 seek bar onto the segment list held in mHuiboState.
 */
package com.lorvavik.live.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvavik.gl.mediaplayer.IMediaPlayer;
import com.lorvavik.gl.mediaplayer.MediaPlayerFactory;
import com.lorvavik.live.bean.Channel;
import com.lorvavik.live.bean.HuiboInfo;
import com.lorvavik.live.bean.HuiboPlayState;
import com.lorvavik.live.bean.Programmes;
import com.lorvavik.live.bean.Television;
import com.lorvavik.live.dao.DataChannelUtilImpl;
import com.lorvavik.live.dao.DataCollectionUtils;
import com.lorvavik.live.data.Address;
import com.lorvavik.live.data.TelevisionData;
import com.lorvavik.live.tool.HandlerFlag;
import com.lorvavik.live.tool.ImgLoad;
import com.lorvavik.live.tool.NetUtil;
import com.lorvavik.live.tool.P2PTool;
import com.lorvavik.live.tool.Utils;
import com.lorvavik.live.tool.WebJsView;
import com.lorvavik.live.view.BufferView;
import com.lorvavik.live.view.IVideoView;
import com.lorvavik.live.xml.TelevitionXmlPull;
import com.nornevio.activity.R;
import com.letv.pp.service.LeService;
import com.ralteza.initauth.InitAuth;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are shared by the UI thread, the Timer thread running mainThreadTask and several
 * short-lived worker threads. Only the loading and info panels are guarded, by the two locks
 * below; other fields are read and written without synchronization.
 */
public class LiveActivity extends Activity {

	/**
	 * Play, stop and seek calls all go through this view. Worker threads in play, playHuibo, seek
	 * and onCompletion call stopPlayback and setVideoPath on it directly.
	 */
	private IVideoView mVideoView;// 主播放器
	private RelativeLayout mRelaVideoView, mRelaChannelView, mViewMainList,
			mRelaSeekbar;// 源视频窗口,频道视图布局
	private RelativeLayout mRelaProgramme, mRelaProgrammeExist, mRelaMenu,
			mRelaLogin, mRelaMain;// 节目列表布局
	private LinearLayout mLinearNavigation, mLinearNavigationLeft,
			mLinearMenuRight;// 主视图导航栏
	private LinearLayout mLinearProgrammeNo, mLinearLoading, mLinearSkip,
			mLinearInfo;
	private LinearLayout mLinearDate, mLinearNumAndName;// 日期视图布局
	private ListView mListChannel, mListProgramme, mListNavigation;// 频道列表布局
	private TextView mTvTypeTitle, mTvMyCollection, mTvAllChannel;// 分类标题
	private TextView mTvNoCollection, mTvLoadSpeed, mTvInfoPlayNow,
			mTvInfoPlayNext;
	private TextView mTvInfoResource, mTvName, mTvNumber, mTvSpeedReminds,
			mTvToastRemind;
	private TextView mTvHuiboName, mTvHuiboCurrentTime, mTvHuiboTotalTime,
			mTvCurrentHuiboTime, mTvVersion;
	private ImageView mImgRightReminds, mImgNavUp, mImgNavDw, mImgSkip0,
			mImgSkip1, mImgSkip2, mImgSkip3, mImgChanneIcon, mImgProgressLine,
			mImgZhiboOrHuibo;
	private ProgressBar mProgLoad;// 加载等待
	private LinearLayout mLinearSeekbarFubiao;// sekbar 浮标
	private RelativeLayout.LayoutParams mFubiaoParams = null;// 浮标参数
	private ArrayList<Button> mWeeks = new ArrayList<Button>();
	private SeekBar mSeekBar;
	// 源视频窗口动画
	private TranslateAnimation mAnimLeft, mAnimRight;
	private TranslateAnimation mAnimMenuUp, mAnimMenuDown;// 菜单动画
	private TranslateAnimation mAnimChannelListRight, mAnimChannelListLeft;// 频道列表布局动画
	private RelativeLayout.LayoutParams mChannelListParams;
	private Animation mAnimProgrammeRight, mAnimProgrammeLeft,
			mAnimProgrammeNo, mAnimAlphaGone, mAnimNetSlowReminds;
	private TextView mTvMenuTitle;// 标题
	private TextView[] mTvMenuSelects = new TextView[4];// 选项
	/**
	 * Set first in onDestroy. play, playHuibo and changeResource check it, so a delayed handler
	 * message that arrives after destruction starts nothing.
	 */
	boolean hasFinish = false;
	private ImageView mImgWelcome, mImgMenuLine1, mImgMenuLine2;// 背景、分隔线
	private TextView mTvMenuRightUp, mTvMenuRightDown, mTvMenuRightCenter;
	private TextView mTvMenuRightUp1, mTvMenuRightDown1;

	// Window value
	public static float mWidth = 0f;
	/**
	 * mWidth (above) and mHeight hold the display size in pixels and are set in initDate. Layout
	 * code compares mWidth to exactly 1920 to choose the larger pixel offsets; every other width
	 * uses the smaller set.
	 */
	private float mHeight;

	/**
	 * uid selects whose traffic Utils.getAppReceivedFlow reports. slowFlag counts consecutive
	 * one-second ticks below the slow-network threshold.
	 */
	int uid, slowFlag;
	/**
	 * Received-byte counters. Each tick's sample is currentRx minus lastRx, and lastRx is then
	 * moved forward.
	 */
	long RX, lastRx = 0, currentRx = 0;
	/**
	 * Row height for the category list, from initDate as (mHeight - 180) / 8.5. For example, a
	 * 1080-pixel screen gives 105.
	 */
	int navigationItemHeight;
	/**
	 * Pixels per seek-bar step, used to place the floating time label above the thumb.
	 */
	float progressUnit;

	/**
	 * The channel that is playing or about to play. Its vid is saved on exit and its addresses are
	 * indexed by playUrlResource.
	 */
	private Channel mCurrentChannel = null;
	/**
	 * The channel whose programme list is open in column 2. It may differ from mCurrentChannel
	 * until a row of it is played.
	 */
	private Channel mTempChannel = null;

	private BufferView mBufferView;
	/**
	 * Segment list for the recording being played, filled by playHuibo from Utils.getHuiboUrls.
	 * segmentFlag is the index of the playing segment, and durations are in seconds.
	 */
	private HuiboPlayState mHuiboState;

	/**
	 * Database helpers: channel rows (URLs and vids looked up by id or name) and the user's
	 * collected vids.
	 */
	private DataChannelUtilImpl mDBUtilChannel = null;
	private DataCollectionUtils mDBUtilCollection = null;
	private SharedPreferences mPreferences = null;

	private WeixingBroadcast weixingBroadcast = null;

	/**
	 * Channel id to start on. It comes from the launching intent, otherwise from the "vid"
	 * preference read in addMainList.
	 */
	private String vid;
	/**
	 * mPlayUrl is the live address chosen for mCurrentChannel and is saved to the "url" preference
	 * on exit. mHuiboUrl is the last recording URL requested.
	 */
	private String mPlayUrl = "", mHuiboUrl = "";// 播放链接
	/**
	 * isHuibo is true while a recording plays. haveHuiboDate is true when the open channel has
	 * stored days. isSeekbarChange marks a seek-bar move not yet applied. isAnim swallows keys
	 * while a slide animation runs.
	 */
	private boolean isHuibo = false, haveHuiboDate, isSeekBarShow = false,
			isSeekbarChange = true, isPressBack = false, isAnim = false;
	/**
	 * listViewIndex is the focused column of the main list: 0 categories, 1 channels, 2
	 * programmes, 3 week days. navigationIndex is the channel source: 0 collections, 1 all
	 * channels, 2 a category. playUrlResource indexes mCurrentChannel.addressInfos. playMode is
	 * passed to setVideoPath. screenCode 0..3 picks the aspect in setScreen and starts at 2
	 * (fill).
	 */
	private int listViewIndex = 1, navigationIndex = 1, playUrlResource = 0,
			playMode = 0, screenCode = 2;
	/**
	 * weekIndex runs from 0 (today) to 6. seekAdd is the seek step, which grows by 2 per press up
	 * to 28. menuRightIndex is the menu page: 0 collect, 1 screen, 2 decoder. The two menu indices
	 * point into mTvMenuSelects.
	 */
	private int weekIndex = 0, seekAdd = 5, menuRightIndex = 1,
			menu_selected_index = 0, menu_focused_index = 0;
	/**
	 * Row in mProgrammes of the recording now playing. HAND_PLAY_NEXT_HUIBO advances it.
	 */
	private int huiboPlayPosition = 0;
	/**
	 * huiboDurition is the milliseconds played of the whole recording, and totalHuiboTime is its
	 * length in milliseconds. lastShowTime is the wall-clock mark used to add elapsed time.
	 * seekDuration is the offset into a newly loaded segment that onPrepared seeks to.
	 */
	private long huiboDurition, totalHuiboTime = 1000, lastShowTime,
			seekDuration;
	/**
	 * mNeedRemind arms the slow-network hint. isPlay becomes true in onPrepared.
	 * needUpdateProgramme defers the week jump to key release. channelUpdating is true while a
	 * list refresh is pending. needSeekTo tells onPrepared to apply seekDuration.
	 */
	private boolean mNeedRemind = false, initDateComplete = false,
			isPlay = false, needUpdateProgramme = false, isCollected = false,
			channelUpdating = false, needSeekTo = false;
	/**
	 * Guards showWeeksHuibo so the week labels are built once. isFirst makes onResume skip the
	 * resume that follows onCreate.
	 */
	boolean hasInitDate = false;
	boolean isFirst = true;
	/**
	 * The timer runs mainThreadTask every second from addMainList onward, and onDestroy cancels
	 * it. The thread and task fields are cleared or replaced so only one of each runs.
	 */
	private Timer mTimer = null;
	private HuiboThread mHuiboThread = null;
	private DateSetThread mDateSetThread = null;
	private UpdateProgrammeAsyncTask mUpdateProgrammeAsyncTask = null;

	private LeService mLeService = null;// PP引擎
	private WebJsView mWebJsView = null;
	private ImgLoad mImgLoad = null;
	/**
	 * showLoadLock serializes changes to the loading panel and its speed text. showInfoLock does
	 * the same for the channel info panel.
	 */
	private Lock showLoadLock = new ReentrantLock();
	private Lock showInfoLock = new ReentrantLock();

	// weeks[0]表示今天 weeks[1]表示昨天以此类推
	// 注意：相邻的两个元素可能是相等的，因为集合中每天的个数是不同的，0表示那天没节目
	private Integer[] mDatePosition = { 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Millisecond counters that mainThreadTask advances by 1000 per tick to auto-hide overlays.
	 * Key handlers and show methods reset them to 0 to keep an overlay open.
	 */
	private int mInfoShowTime, mToastShowTime, listWaitTime, mMenuShowTime,
			mBufferWaitTime, mBufferShowTime;
	/**
	 * Counters and values for the seek bar, the digit-entry overlay and the category debounce.
	 * zhiboPosition is the first row of mProgrammes that belongs to the live schedule rather than
	 * to a stored day.
	 */
	int seekBarShowTime = 0, skipWaitTime = 0, zhiboPosition,
			navigationWaitTime = 0;
	/**
	 * Catalogue maps shared with the rest of the app. channels is keyed by vid, numChannels by
	 * channel number string, and televisions holds the categories.
	 */
	private TelevisionData mData = null;// 电视各个信息数据集

	private ArrayList<Television> mTelevisions = new ArrayList<Television>();// 电视列表
	private ArrayList<Channel> mChannels = new ArrayList<Channel>();// 频道列表
	/**
	 * mNumChannels is the all-channel list sorted by number. Channel up and down follow its order.
	 * mChannels is whichever list the channel column shows.
	 */
	private ArrayList<Channel> mNumChannels = new ArrayList<Channel>();// 频道列表
	private ArrayList<Programmes> mProgrammes = new ArrayList<Programmes>();// 节目列表
	private ArrayList<String> mCollections = new ArrayList<String>();// 收藏列表
	private ArrayList<Integer> mSkipNumber = new ArrayList<Integer>();// 换台号码
	/**
	 * Programme rows are cached by position instead of recycled. onPostExecute clears the cache
	 * before each new list so rows are rebuilt, and the key handlers reach row views through it to
	 * change their backgrounds.
	 */
	private HashMap<Integer, View> view_hashMap = new HashMap<Integer, View>();
	/**
	 * Recent per-second byte samples. mainThreadTask keeps at most six and averages them, and play
	 * clears them so a new stream starts a fresh average.
	 */
	private Queue<Long> mFlows = new LinkedBlockingQueue<Long>(10);// 队列

	/**
	 * Adapter for the category column. Each row shows the name of one Television in mTelevisions.
	 */
	BaseAdapter listNavigationAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LiveActivity.this).inflate(
						R.layout.item_navigation_listview, null);
				// Every row is given the height computed in initDate.
				convertView.setMinimumHeight(navigationItemHeight);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_television_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mTelevisions.get(position).name);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mTelevisions.get(position);
		}

		@Override
		public int getCount() {
			return mTelevisions.size();
		}

		class ViewHolder {
			TextView name;
		}

	};

	/**
	 * Created as a field of the activity, so it is bound to the main looper and each handleMessage
	 * below runs on the UI thread even when a worker thread sent the message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerFlag.HAND_UPDATE_LIST:// 获取数据初始化完毕
				setTelevisionInfo();
				break;
			case HandlerFlag.HAND_PLAY_VIDEO:// 开始播放视频
				// With no address from the intent or saved preferences, playback falls back to the
				// first address of the first channel of the first category.
				if (mPlayUrl.equals("")) {
					if (mTelevisions.get(0) != null
							&& mTelevisions.get(0).channels.size() > 0
							&& mTelevisions.get(0).channels.get(0).addressInfos
									.get(0) != null) {
						mPlayUrl = mTelevisions.get(0).channels.get(0).addressInfos
								.get(0).url;
					}
				}
				// play runs while the login overlay is still visible, so its 5 s timeout and info
				// panel are not armed for this first start. The overlay is hidden only afterwards.
				play(mPlayUrl);
				mRelaLogin.setVisibility(View.GONE);
				break;
			case HandlerFlag.HAND_NET_CONNECT_ERROR:// 无法连接网络
				Utils.netConnectError(LiveActivity.this);
				break;
			case HandlerFlag.HAND_SEEKBAR_GO:// Seekbar 隐藏
				setSeekbarGone();
				break;
			case HandlerFlag.HAND_SEEK_TO:// Seekbar 改变播放位置
				seekTo();
				break;
			case HandlerFlag.HAND_UPDATE_DOWN_SPEED:// 显示网速
				long speed = (Long) msg.obj;
				setLoadSpeed(speed);
				break;
			case HandlerFlag.HAND_UPDATE_CHANNEL_THREAD:// 频道列表换台
				// The collection view builds its list from the stored vids through mData.channels.
				// A vid no longer in the catalogue gives a null entry, which listChannelAdapter
				// skips when drawing.
				if (mTvMyCollection.isFocused()) {
					mTvTypeTitle.setText(getString(R.string.my_collection));
					int size = mCollections.size();
					if (size > 0) {
						if (!mListChannel.isShown()) {
							mListChannel.setVisibility(View.VISIBLE);
							mTvNoCollection.setVisibility(View.GONE);
						}
						ArrayList<Channel> temp = new ArrayList<Channel>();
						for (int i = 0; i < size; i++) {
							temp.add(mData.channels.get(mCollections.get(i)));
						}
						mChannels = temp;
						mListChannel.setSelection(0);
						listChannelAdapter.notifyDataSetChanged();
					} else {
						mListChannel.setVisibility(View.GONE);
						mTvNoCollection.setVisibility(View.VISIBLE);
					}
					navigationIndex = 0;
				} else if (mTvAllChannel.isFocused()) {
					if (!mListChannel.isShown()) {
						mListChannel.setVisibility(View.VISIBLE);
						mTvNoCollection.setVisibility(View.GONE);
					}
					mTvTypeTitle.setText(getString(R.string.all_channel));
					// The sorted all-channel list is built once and then reused. Collator compares
					// number strings as text, so for example "10" sorts before "9" unless numbers
					// are zero-padded.
					if (mNumChannels.size() <= 0) {
						Channel[] mAllChannels = new Channel[mData.channels
								.size()];
						mData.numChannels.values().toArray(mAllChannels);
						List<Channel> temp = Arrays.asList(mAllChannels);
						final Collator collator = Collator.getInstance();
						Collections.sort(temp, new Comparator<Channel>() {
							@Override
							public int compare(Channel left, Channel right) {
								return collator.compare(left.number,
										right.number);
							}
						});
						mNumChannels = new ArrayList<Channel>(temp);
					}
					mChannels = mNumChannels;
					navigationIndex = 1;
					// Keeps the playing channel selected when switching back to all channels.
					int position = mNumChannels.indexOf(mCurrentChannel);
					if (position != -1) {
						mListChannel.setSelection(position);
					} else {
						mListChannel.setSelection(0);
					}
					listChannelAdapter.notifyDataSetChanged();
				} else if (mListNavigation.isFocused()) {
					if (!mListChannel.isShown()) {
						mListChannel.setVisibility(View.VISIBLE);
						mTvNoCollection.setVisibility(View.GONE);
					}
					// -1 means no category row is selected yet, so the channel list is left
					// unchanged.
					if (mListNavigation.getSelectedItemPosition() == -1) {
						break;
					}
					mTvTypeTitle.setText(mTelevisions.get(
							mListNavigation.getSelectedItemPosition()).name);
					mChannels = mTelevisions.get(
							mListNavigation.getSelectedItemPosition()).channels;
					listChannelAdapter.notifyDataSetChanged();
					navigationIndex = 2;
					if (mListNavigation.getFirstVisiblePosition() != 0) {
						mImgNavUp.setVisibility(View.VISIBLE);
					}
					mListChannel.setSelection(0);
				}
				channelUpdating = false;
				break;
			case HandlerFlag.HAND_SKIP_CHANNEL:// 数字换台
				// Joins the typed digits in order. For example, [1, 2] becomes "12", which
				// skipChannel pads to "012".
				String number = "";
				for (int i = 0; i < mSkipNumber.size(); i++) {
					number += mSkipNumber.get(i);
				}
				skipChannel(number);
				mLinearSkip.setVisibility(View.GONE);
				mImgSkip0.setVisibility(View.GONE);
				mImgSkip1.setVisibility(View.GONE);
				mImgSkip2.setVisibility(View.GONE);
				mImgSkip3.setVisibility(View.GONE);
				mSkipNumber.clear();
				break;
			case HandlerFlag.HAND_UPDATE_PROGRAMME_DELAY:// 日期滑动

				setProgrammeSelection(weekIndex);

				break;
			case HandlerFlag.HAND_CHANGE_PLAY_RESOURCE:// 播放超时

				// The timeout only switches address during live play and only if onPrepared has
				// not yet set isPlay. During a recording it shows a toast.
				if (isHuibo) {
					Utils.toast(LiveActivity.this, getString(R.string.no_programme_current), 1000);
				} else {
					if (!isPlay) {
						changeResource(true);
					}
				}

				break;
			case HandlerFlag.HAND_GONE_INFO:// 收起左下角频道信息
				showChannelInfo(false, false);
				break;
			case HandlerFlag.HAND_UPDATE_CHANNEL:
				listChannelAdapter.notifyDataSetChanged();
				break;
			case HandlerFlag.HAND_GONE_REMINDS:// 直播 回看标志
				mImgZhiboOrHuibo.setVisibility(View.GONE);
				break;
			case HandlerFlag.HAND_NET_SLOW_REMINDS:// 网络慢 提醒用户
				mTvSpeedReminds.setVisibility(View.VISIBLE);
				mTvSpeedReminds.startAnimation(mAnimNetSlowReminds);
				mNeedRemind = false;
				break;
			case HandlerFlag.HAND_TOAST_GONE:// 隐藏提示文字
				mTvToastRemind.startAnimation(mAnimAlphaGone);
				break;
			case HandlerFlag.HAND_MEDIA:// 播放准备完成
				// In PLAY_MODE_VLC the surface holder is sized to the decoded video dimensions
				// once they are known.
				if (playMode == MediaPlayerFactory.PLAY_MODE_VLC) {
					mVideoView.getHolder().setFixedSize(
							mVideoView.getVideoWidth(),
							mVideoView.getVideoHeight());
				}

				showLoadView(false);
				// A prepared recording shows the seek bar. A prepared live stream hides the login
				// overlay and shows the live badge, which HAND_GONE_REMINDS removes 3 s later.
				if (isHuibo) {
					showSeekbar();
				} else {
					mImgZhiboOrHuibo.setImageResource(R.drawable.zhibo_reminds);
					if (mRelaLogin.isShown()) {
						mRelaLogin.setVisibility(View.GONE);
					}

					handler.removeMessages(HandlerFlag.HAND_GONE_REMINDS);
					handler.sendEmptyMessageDelayed(HandlerFlag.HAND_GONE_REMINDS, 3000);
					mImgZhiboOrHuibo.setVisibility(View.VISIBLE);

				}
				break;
			case HandlerFlag.HAND_MENU_GONE:// menu 隐藏
				mRelaMenu.setVisibility(View.GONE);
				break;
			case HandlerFlag.HAND_PLAY_VIDEO_AND_SHOW_INFO:// 广播换台
				// Broadcast channel changes set mCurrentChannel and mPlayUrl on their own thread
				// before sending this. Here the stream starts and the number and name are shown
				// for 7 s.
				play(mPlayUrl);
				setTvNumberAndName(7000);
				break;
			case HandlerFlag.HAND_DATE_FOLLOW:// 日期跟随
				// arg1 is the selected programme row sent by DateSetThread. Rows before
				// zhiboPosition are stored-day recordings, so the date column is shown and its
				// highlight follows the row; live rows hide it.
				int p = msg.arg1;
				if (p < zhiboPosition) {
					if (!mLinearDate.isShown()) {
						mLinearDate.setVisibility(View.VISIBLE);
					}
					setDatePosition(p);
				} else {
					if (mLinearDate.isShown()) {
						mLinearDate.setVisibility(View.GONE);
					}
				}
				break;
			case HandlerFlag.HAND_REPLAY:
				play(mPlayUrl);
				break;
			case HandlerFlag.HAND_PLAY_HUIBO:
				playHuibo(mHuiboUrl);
				break;
			case HandlerFlag.HAND_PLAY_NEXT_HUIBO:// 播放下一个回看节目
				// Advances to the next programme row, wrapping to row 0 after the last stored-day
				// row (rows from zhiboPosition on have no src). Relies on mTempChannel being the
				// channel whose list is shown.
				if (huiboPlayPosition < zhiboPosition - 1) {
					mListProgramme.setSelection(++huiboPlayPosition);
					mHuiboUrl = mTempChannel.huiboPlayUrl
							+ mProgrammes.get(huiboPlayPosition).src;
				} else {
					huiboPlayPosition = 0;
					mListProgramme.setSelection(0);
					mHuiboUrl = mTempChannel.huiboPlayUrl
							+ mProgrammes.get(0).src;
				}
				playHuibo(mHuiboUrl);
				break;
			case HandlerFlag.DELAY_PLAY:// 切换源后播放
				play(mPlayUrl);
				break;
			case HandlerFlag.DELAY_GONE_CHANNEL_NAME:// 隐藏频道号和名称

				mLinearNumAndName.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Adapter for the channel column. It reads mChannels, which the handler and key code swap
	 * between the collection, all-channel and category lists, each swap followed by
	 * notifyDataSetChanged.
	 */
	BaseAdapter listChannelAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LiveActivity.this).inflate(
						R.layout.item_channel_listview, null);
				holder.number = (TextView) convertView
						.findViewById(R.id.tv_number);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_channel_name);
				holder.programme = (TextView) convertView
						.findViewById(R.id.tv_programme_next);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Channel channel = mChannels.get(position);
			if (channel != null && holder != null) {
				holder.number.setText(channel.number);
				holder.name.setText(channel.name);

				// Drawing a row also advances the channel's cached currentProgrammeIndex. The
				// search starts from the cached index, and the same index is used by
				// showChannelInfo and the programme list.
				if (!channel.huibo.equals("") && channel.todayInfos.size() > 0) {
					channel.currentProgrammeIndex = findCurrentTimePoint(
							channel.todayInfos, channel.currentProgrammeIndex);
					holder.programme
							.setText(channel.todayInfos
									.get(channel.currentProgrammeIndex).title);
				} else {
					holder.programme.setText("");
				}
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mChannels.get(position);
		}

		@Override
		public int getCount() {
			return mChannels.size();
		}

		class ViewHolder {
			TextView number;
			TextView name;
			TextView programme;
		}

	};

	/**
	 * Receives results for "local" addresses resolved by WebJsView. Success plays the resolved URL
	 * in the current playMode, and failure is handled like a play timeout.
	 */
	WebJsView.OnJsServiceListener onJsServiceListener = new WebJsView.OnJsServiceListener() {

		@Override
		public void onGetUrlSuccess(String url) {
			mVideoView.setVideoPath(url, playMode);
		}

		@Override
		public void onGetFailure() {
			if (isHuibo) {
				Utils.toast(LiveActivity.this,
						getString(R.string.no_programme_current),
						1000);
			} else {
				if (!isPlay) {
					changeResource(true);
				}
			}
		}
	};

	/**
	 * A tap on row zhiboPosition goes back to live for mTempChannel. A tap on an earlier row, when
	 * stored days exist, plays that recording.
	 */
	AdapterView.OnItemClickListener programmeItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position == zhiboPosition) {
				// Selecting the live row of another channel switches to it from its first address.
				// On the same channel the stream restarts only if a recording is playing.
				if (!mCurrentChannel.equals(mTempChannel)) {
					ImageView img = (ImageView) view
							.findViewById(R.id.img_programme_icon);
					if (img != null) {
						img.setImageResource(R.drawable.programme_zhibo_current);
					}
					mCurrentChannel = mTempChannel;
					playUrlResource = 0;
					mPlayUrl = mCurrentChannel.addressInfos.get(0).url;
					play(mPlayUrl);
				} else {
					if (isHuibo) {
						playUrlResource = 0;
						mPlayUrl = mCurrentChannel.addressInfos.get(0).url;
						play(mPlayUrl);
					}
				}
			} else if (haveHuiboDate && position < zhiboPosition) {
				huiboPlayPosition = position;
				mCurrentChannel = mTempChannel;
				String url = mTempChannel.huiboPlayUrl
						+ mProgrammes.get(position).src;
				if (mHuiboThread == null) {
					mHuiboThread = new HuiboThread(url);
					mHuiboThread.start();
				} else {
					mHuiboThread.setUrl(url);
				}
			}
		}
	};

	/**
	 * Each position's view is built once and kept in view_hashMap, and convertView is ignored.
	 * Later state changes, such as which channel is current, show up only after onPostExecute
	 * clears the cache.
	 */
	BaseAdapter listProgrammeAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View myView;

			if (view_hashMap.containsKey(position)) {
				myView = view_hashMap.get(position);
			} else {
				myView = LayoutInflater.from(LiveActivity.this).inflate(
						R.layout.item_programme_listview, null);
				view_hashMap.put(position, myView);
				TextView name = (TextView) myView
						.findViewById(R.id.tv_programme_name);
				TextView time = (TextView) myView
						.findViewById(R.id.tv_programme_time);
				ImageView icon = (ImageView) myView
						.findViewById(R.id.img_programme_icon);
				try {
					Programmes programmes = mProgrammes.get(position);
					if (programmes != null) {
						name.setText(programmes.title);
						// Stored-day rows show a start-end range taken from the next row's time.
						// The last stored row ends at the live row's start, trimmed by getTime,
						// for example "18:30-19:00". The live row gets the playing or idle icon.
						if (haveHuiboDate) {
							if (position < zhiboPosition - 1) {
								icon.setImageResource(R.drawable.programme_huibo);
								time.setText(programmes.time
										+ "-"
										+ mProgrammes.get(position + 1).time);
							} else if (position == zhiboPosition - 1) {
								icon.setImageResource(R.drawable.programme_huibo);
								time.setText(programmes.time
										+ "-"
										+ getTime(mProgrammes
												.get(position + 1)));
							} else if (position == zhiboPosition) {
								time.setText(getTime(programmes));
								icon.setVisibility(View.VISIBLE);
								if (mTempChannel.equals(mCurrentChannel)) {
									icon.setImageResource(R.drawable.programme_zhibo_current);
								} else {
									icon.setImageResource(R.drawable.programme_zhibo);
								}
							} else {
								time.setText(getTime(programmes));
								icon.setVisibility(View.GONE);
							}
						} else {
							// Without stored days, each time must be a full timestamp of at least
							// 16 characters whose characters 11-16 give HH:mm. A shorter value
							// throws, and the catch leaves that row partly filled.
							time.setText(programmes.time.substring(11, 16));
							if (position == zhiboPosition) {
								icon.setVisibility(View.VISIBLE);
								if (mTempChannel.equals(mCurrentChannel)) {
									icon.setImageResource(R.drawable.programme_zhibo_current);
								} else {
									icon.setImageResource(R.drawable.programme_zhibo);
								}
							} else {
								icon.setVisibility(View.GONE);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return myView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return mProgrammes.get(position);
		}

		@Override
		public int getCount() {
			return mProgrammes.size();
		}

	};
	/**
	 * mTvMenuSelects[0..3] are the views tv_menu_select1..4. On the screen page they set
	 * screenCode 0..3. On the collect and decoder pages only the first two are visible: select1
	 * removes the collection or sets playMode 0, and select2 collects or sets PLAY_MODE_VLC.
	 */
	View.OnClickListener menuTextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tapped view is marked selected before the checks. Each branch then moves the
			// marker from menu_selected_index to the new option.
			v.setSelected(true);
			switch (v.getId()) {
			case R.id.tv_menu_select4:
				if (screenCode != 3) {
					screenCode = 3;
					mTvMenuSelects[menu_selected_index].setSelected(false);
					mTvMenuSelects[screenCode].setSelected(true);
					menu_selected_index = screenCode;
					setScreen();
				}
				break;
			case R.id.tv_menu_select3:
				if (screenCode != 2) {
					screenCode = 2;
					mTvMenuSelects[menu_selected_index].setSelected(false);
					mTvMenuSelects[screenCode].setSelected(true);
					menu_selected_index = screenCode;
					setScreen();
				}
				break;
			case R.id.tv_menu_select2:
				switch (menuRightIndex) {
				case 0:
					if (!isCollected) {
						isCollected = true;
						mTvMenuSelects[menu_selected_index].setSelected(false);
						mTvMenuSelects[1].setSelected(true);
						menu_selected_index = 1;
						// collectChannel changes mCollections first and then returns the database
						// result. false only produces a toast.
						if (!collectChannel(isCollected)) {
							Toast.makeText(LiveActivity.this,
									getString(R.string.operate_failed), 2000)
									.show();
						}
					}
					break;
				case 1:
					if (screenCode != 1) {
						screenCode = 1;
						mTvMenuSelects[menu_selected_index].setSelected(false);
						mTvMenuSelects[screenCode].setSelected(true);
						menu_selected_index = screenCode;
						setScreen();
					}
					break;
				case 2:
					if (playMode != MediaPlayerFactory.PLAY_MODE_VLC) {
						playMode = MediaPlayerFactory.PLAY_MODE_VLC;
						mTvMenuSelects[menu_selected_index].setSelected(false);
						mTvMenuSelects[1].setSelected(true);
						menu_selected_index = 1;
						// A decoder change restarts the current stream, recorded or live, so the
						// new playMode takes effect.
						if (isHuibo) {
							playHuibo(mHuiboUrl);
						} else {
							play(mPlayUrl);
						}
					}
					break;
				default:
					break;
				}
				break;

			case R.id.tv_menu_select1:

				switch (menuRightIndex) {
				case 0:
					if (isCollected) {
						isCollected = false;
						mTvMenuSelects[menu_selected_index].setSelected(false);
						mTvMenuSelects[0].setSelected(true);
						menu_selected_index = 0;
						if (!collectChannel(isCollected)) {
							Toast.makeText(LiveActivity.this,
									getString(R.string.operate_failed), 2000)
									.show();
						}
					}
					break;
				case 1:
					if (screenCode != 0) {
						screenCode = 0;
						mTvMenuSelects[menu_selected_index].setSelected(false);
						mTvMenuSelects[screenCode].setSelected(true);
						menu_selected_index = screenCode;
						setScreen();
					}
					break;
				case 2:
					if (playMode != 0) {
						playMode = 0;
						mTvMenuSelects[menu_selected_index].setSelected(false);
						mTvMenuSelects[0].setSelected(true);
						menu_selected_index = 0;
						if (isHuibo) {
							playHuibo(mHuiboUrl);
						} else {
							play(mPlayUrl);
						}
					}
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
		}
	};
	// Main list animation listener
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isAnim = true;

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// When the main list finishes sliding out, listGone resets its columns. When it
			// finishes sliding in, the 10 s auto-hide count restarts.
			if (animation.equals(mAnimLeft)) {
				listGone();
			} else {
				listWaitTime = 0;
			}
			isAnim = false;
		}
	};
	// Menu animation listener
	Animation.AnimationListener menuAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isAnim = true;

			if (animation.equals(mAnimMenuUp)) {
				mTvMenuRightDown1.setVisibility(View.VISIBLE);
			} else {
				mTvMenuRightUp1.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The menu is a three-page carousel. A finished slide moves menuRightIndex one step
			// with wrap-around, for example 2 + 1 gives 0 and 0 - 1 gives 2, and initMenuRight
			// relabels the pages.
			if (animation.equals(mAnimMenuUp)) {
				menuRightIndex++;
				if (menuRightIndex > 2) {
					menuRightIndex = 0;
				}
				mTvMenuRightDown1.setVisibility(View.INVISIBLE);
			}
			if (animation.equals(mAnimMenuDown)) {
				mTvMenuRightUp1.setVisibility(View.INVISIBLE);
				menuRightIndex--;
				if (menuRightIndex < 0) {
					menuRightIndex = 2;
				}
			}
			initMenuRight(menuRightIndex);
			isAnim = false;
		}
	};
	// Channel list animation listener
	Animation.AnimationListener channelListAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isAnim = true;

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The slide is cleared and the final position is applied through layout params, so the
			// view stays where the animation ended. Sliding left puts the channel column at margin
			// 0 with the narrow category strip. Sliding right restores margin 300 on 1920-wide
			// screens and 200 otherwise.
			mRelaChannelView.clearAnimation();
			if (animation.equals(mAnimChannelListLeft)) {
				if (mWidth == 1920) {
					mChannelListParams.leftMargin = 0;
				} else {
					mChannelListParams.leftMargin = 0;
				}
				if (mListChannel.isShown()) {
					mImgRightReminds.setVisibility(View.VISIBLE);
				}
				mLinearNavigationLeft.setVisibility(View.VISIBLE);
				mLinearNavigation.setVisibility(View.GONE);
			} else {

				if (mWidth == 1920) {
					mChannelListParams.leftMargin = 300;
				} else {
					mChannelListParams.leftMargin = 200;
				}
			}
			mRelaChannelView.setLayoutParams(mChannelListParams);
			isAnim = false;
		}
	};
	// Programme list animation listener
	Animation.AnimationListener programmeListAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			isAnim = true;

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After the programme column slides out, its panels are hidden and the week button
			// loses its highlight. After the "no programme" animation, only the hint panel is
			// hidden.
			if (animation.equals(mAnimProgrammeLeft)) {
				mRelaProgramme.setVisibility(View.GONE);
				mRelaProgrammeExist.setVisibility(View.GONE);
				mLinearProgrammeNo.setVisibility(View.GONE);
				mImgRightReminds.setVisibility(View.VISIBLE);
				mWeeks.get(weekIndex).setBackgroundResource(
						R.drawable.selector_button_weeks);
				isAnim = false;
			} else if (animation.equals(mAnimProgrammeRight)) {

				isAnim = false;
			} else {
				mLinearProgrammeNo.setVisibility(View.GONE);
				mRelaProgramme.setVisibility(View.GONE);
				mImgRightReminds.setVisibility(View.VISIBLE);
				isAnim = false;
			}
		}
	};

	/* 加载频道数据并解析节目单 */
	private void setTelevisionInfo() {
		// EPG parsing, huibo info download and the database update run in that order on one worker
		// thread. The lists are built on the UI thread without waiting. parseEpg posts
		// HAND_UPDATE_CHANNEL to redraw the rows once programme titles arrive.
		if (mData.channels != null && mData.channels.size() > 0) {
			new Thread(new Runnable() {
				public void run() {
					Channel[] channels = null;
					try {
						channels = new Channel[mData.channels.size()];
						mData.channels.values().toArray(channels);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (channels != null && channels.length > 0) {
							parseEpg(channels);
							getHuiboInfo(channels);
							mDBUtilChannel.updateDatabase(channels);
						}
					}
				}
			}).start();
			// Collected vids are read from the database on the UI thread, before the list that
			// uses them is built.
			mCollections = mDBUtilCollection.selectByAll();
			addMainList();
		} else {
			handler.sendEmptyMessage(HandlerFlag.HAND_NET_CONNECT_ERROR);
		}

	}

	/**
	 * Fetches stored-day info for each channel that has a huibo key, one blocking request after
	 * another on the caller's worker thread.
	 */
	private void getHuiboInfo(Channel[] channels) {
		int len = channels.length;
		for (int i = 0; i < len; i++) {
			if (!channels[i].huibo.equals("")) {
				getHuiboInfo(channels[i]);
			}
		}
	}

	private void getHuiboInfo(Channel channel) {
		try {
			// Each request has 1 s connect and read timeouts. Any failure is printed and the
			// channel keeps whatever parseHuiboInfo filled, if anything.
			URL url = new URL((Address.TELIVISION_HUIBO + channel.huibo)
					.trim());
			URLConnection connect = url.openConnection();
			connect.setConnectTimeout(1000);
			connect.setReadTimeout(1000);
			TelevitionXmlPull.parseHuiboInfo(connect.getInputStream(), channel);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* 提取数据 */
	private void parseEpg(Channel[] channels) {
		// Each qualifying channel's programme field is a JSON array of objects with "time" and
		// "name". Entries are appended to todayInfos in array order. A malformed entry stops that
		// channel's parse at that point and keeps earlier entries.
		int length = channels.length;
		for (int i = 0; i < length; i++) {
			Channel channel = channels[i];
			if (channel != null && !channel.huibo.equals("")
					&& channel.programme != null
					&& !channel.programme.equals("")) {
				String epg = channel.programme;
				try {
					JSONArray programmes = new JSONArray(epg);
					int count = programmes.length();
					for (int j = 0; j < count; j++) {
						JSONObject tempObject = programmes.getJSONObject(j);
						channel.todayInfos.add(new Programmes(tempObject
								.getString("time"), tempObject
								.getString("name")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		handler.sendEmptyMessage(HandlerFlag.HAND_UPDATE_CHANNEL);
	}

	/**
	 * Returns the index of the last programme, from index onward, whose start time is not after
	 * now. For example, with starts 08:00, 09:00 and 10:00 at 09:30 from index 0 it returns 1.
	 * point starts at 0, so if the first entry checked is already in the future the result is 0.
	 */
	private int findCurrentTimePoint(ArrayList<Programmes> programmes,
			int index) {
		int point = 0;
		int size = programmes.size();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar current = Calendar.getInstance();
		Calendar temp = Calendar.getInstance();
		try {
			// Formatting and re-parsing the current time drops milliseconds, so both sides are
			// compared at whole-second precision.
			current.setTime(format.parse(format.format(new Date())));
			for (int i = index; i < size; i++) {
				temp.setTime(format.parse(programmes.get(i).time));
				if (temp.compareTo(current) > 0) {
					return point;
				} else {
					point = i;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return point;

	}

	/* 添加主页面list列表 */
	private void addMainList() {

		// Runs on the UI thread after the catalogue loads. It binds the list views and animations,
		// starts the one-second timer, fills the all-channel list, selects the saved channel and
		// sets initDateComplete so dispatchKeyEvent starts accepting keys.
		mLinearNavigation = (LinearLayout) mViewMainList
				.findViewById(R.id.linear_navigation);
		mLinearNavigationLeft = (LinearLayout) mViewMainList
				.findViewById(R.id.Linear_navigation_left);
		mRelaChannelView = (RelativeLayout) mViewMainList
				.findViewById(R.id.rela_channel_view);
		mRelaProgramme = (RelativeLayout) mViewMainList
				.findViewById(R.id.rela_programme);
		mRelaProgrammeExist = (RelativeLayout) mViewMainList
				.findViewById(R.id.rela_programme_exist);
		mLinearProgrammeNo = (LinearLayout) mViewMainList
				.findViewById(R.id.linear_programme_no);
		mLinearDate = (LinearLayout) mViewMainList
				.findViewById(R.id.linear_date);
		mTvMyCollection = (TextView) mViewMainList
				.findViewById(R.id.tv_my_collection);
		mTvAllChannel = (TextView) mViewMainList
				.findViewById(R.id.tv_all_channel);
		mTvTypeTitle = (TextView) mViewMainList.findViewById(R.id.tv_title);
		mTvNoCollection = (TextView) mViewMainList
				.findViewById(R.id.tv_not_collect);
		mImgRightReminds = (ImageView) mViewMainList
				.findViewById(R.id.img_right_reminds);
		mImgNavUp = (ImageView) mViewMainList.findViewById(R.id.img_reminds_up);
		mImgNavDw = (ImageView) mViewMainList
				.findViewById(R.id.img_reminds_down);
		mProgLoad = (ProgressBar) mViewMainList
				.findViewById(R.id.progressbar_load_programme);
		mWeeks.add((Button) mViewMainList.findViewById(R.id.bt_huibo_week0));
		mWeeks.add((Button) mViewMainList.findViewById(R.id.bt_huibo_week1));
		mWeeks.add((Button) mViewMainList.findViewById(R.id.bt_huibo_week2));
		mWeeks.add((Button) mViewMainList.findViewById(R.id.bt_huibo_week3));
		mWeeks.add((Button) mViewMainList.findViewById(R.id.bt_huibo_week4));
		mWeeks.add((Button) mViewMainList.findViewById(R.id.bt_huibo_week5));
		mWeeks.add((Button) mViewMainList.findViewById(R.id.bt_huibo_week6));
		mListChannel = (ListView) mViewMainList
				.findViewById(R.id.listview_channel);
		mListProgramme = (ListView) mViewMainList
				.findViewById(R.id.listview_programme);
		mListNavigation = (ListView) mViewMainList
				.findViewById(R.id.listview_navigation);
		mChannelListParams = (RelativeLayout.LayoutParams) mRelaChannelView
				.getLayoutParams();
		mAnimChannelListLeft = (TranslateAnimation) AnimationUtils
				.loadAnimation(this, R.anim.translate_channel_list_left);
		mAnimChannelListRight = (TranslateAnimation) AnimationUtils
				.loadAnimation(this, R.anim.translate_channel_list_right);
		mAnimProgrammeLeft = AnimationUtils.loadAnimation(this,
				R.anim.set_left_gone);
		mAnimProgrammeRight = AnimationUtils.loadAnimation(this,
				R.anim.set_right_show);
		mAnimProgrammeNo = AnimationUtils.loadAnimation(this,
				R.anim.set_programme_no);
		mAnimAlphaGone = AnimationUtils.loadAnimation(this, R.anim.alpha_gone);

		mListChannel.setAdapter(listChannelAdapter);
		mListProgramme.setAdapter(listProgrammeAdapter);
		mListProgramme.setOnItemClickListener(programmeItemClickListener);
		mListNavigation.setAdapter(listNavigationAdapter);

		mAnimChannelListLeft.setAnimationListener(channelListAnimationListener);
		mAnimChannelListRight
				.setAnimationListener(channelListAnimationListener);
		mAnimProgrammeLeft.setAnimationListener(programmeListAnimationListener);
		mAnimProgrammeRight
				.setAnimationListener(programmeListAnimationListener);
		mAnimProgrammeNo.setAnimationListener(programmeListAnimationListener);
		mAnimAlphaGone.setAnimationListener(alphaAnimationListener);
		mViewMainList.setVisibility(View.VISIBLE);
		mViewMainList.requestFocus();
		mTimer = new Timer();
		// The timer starts here, so overlay auto-hide and traffic sampling begin only once data
		// has loaded. The task runs on the Timer's own thread.
		mTimer.schedule(new mainThreadTask(), 0, 1000);
		// Set channel list information
		mTvTypeTitle.setText(getString(R.string.all_channel));
		// The array is sized from mData.channels but filled from numChannels. Any unfilled tail
		// stays null, and this comparator treats nulls as equal to everything.
		Channel[] mAllChannels = new Channel[mData.channels.size()];
		mData.numChannels.values().toArray(mAllChannels);
		List<Channel> temp = Arrays.asList(mAllChannels);
		final Collator collator = Collator.getInstance();
		Collections.sort(temp, new Comparator<Channel>() {
			@Override
			public int compare(Channel left, Channel right) {
				if (left == null || right == null) {
					return 0;
				} else {
					return collator.compare(left.number, right.number);
				}

			}

		});
		mNumChannels = new ArrayList<Channel>(temp);
		mChannels = mNumChannels;
		listChannelAdapter.notifyDataSetChanged();
		mListChannel.requestFocus();
		initDateComplete = true;
		// With no vid from the intent, the last saved vid is used. An unknown or empty vid falls
		// back to setDefault.
		if (vid == null || vid.equals("")) {
			vid = mPreferences.getString("vid", "");
		}
		if (!vid.equals("")) {
			mCurrentChannel = mData.channels.get(vid);
			if (mCurrentChannel != null) {
				int position = mNumChannels.indexOf(mCurrentChannel);
				if (position != -1) {
					mListChannel.setSelection(position);
				} else {
					mListChannel.setSelection(0);
				}
			} else {
				setDefault();
			}
		} else {
			setDefault();
		}
		listWaitTime = 0;
		// Week labels are written once, relative to the day the list is first built.
		if (!hasInitDate) {
			showWeeksHuibo();
			hasInitDate = true;
		}
	}

	/**
	 * Makes the first sorted channel current. If the sorted list is empty, the column shows the
	 * unsorted map values instead.
	 */
	private void setDefault() {
		if (mNumChannels.size() > 0) {
			mCurrentChannel = mNumChannels.get(0);
			mListChannel.setSelection(0);
		} else {
			mChannels.addAll(mData.channels.values());
			listChannelAdapter.notifyDataSetChanged();
			mListChannel.setSelection(0);
		}
		mListChannel.requestFocus();

	}

	/* Play url */
	private void play(final String path) {

		// Order matters: samples are cleared, the loading panel shows, and isPlay is false until
		// onPrepared. mBufferShowTime set to 20 s is above mainThreadTask's 10 s limit, so any
		// buffer bar still visible is hidden on the next tick, and onBufferingUpdate ignores
		// updates until onPrepared resets it to 0.
		if (!hasFinish) {
			mFlows.clear();
			showLoadView(true);
			isHuibo = false;
			isPlay = false;

			mBufferShowTime = 20 * 1000;
			new Thread(new Runnable() {
				public void run() {
					String playUrl = path;
					// Arms the slow-network hint for this stream. mainThreadTask counts slow
					// seconds only while this flag is true.
					mNeedRemind = true;
					mVideoView.stopPlayback();
					// URLs starting with "local" are resolved by WebJsView, which later calls
					// onGetUrlSuccess or onGetFailure. "mms:" URLs always use mode 3. Anything
					// else goes through P2PTool, and a null result raises timeout HAND_CHANGE_PLAY_RESOURCE at
					// once instead of after 5 s.
					if (playUrl != null && playUrl.startsWith("local")) {
						mWebJsView.getJsTool().getDataSource(playUrl,
								mWebJsView);
					} else if (playUrl != null && playUrl.startsWith("mms:")) {
						mVideoView.setVideoPath(playUrl, MediaPlayerFactory.PLAY_MODE_VLC);

					} else {
						String mUri = P2PTool.getPlayP2PUrl(playUrl);
						if (mUri == null) {
							handler.removeMessages(HandlerFlag.HAND_CHANGE_PLAY_RESOURCE);
							handler.sendEmptyMessage(HandlerFlag.HAND_CHANGE_PLAY_RESOURCE);
						} else {
							mVideoView.setVideoPath(mUri, playMode);
						}
					}
				}
			}).start();

			// The 5 s timeout is armed only once the login overlay is gone. onPrepared removes it;
			// if it fires, HAND_CHANGE_PLAY_RESOURCE moves to the next address.
			if (!mRelaLogin.isShown()) {
				handler.removeMessages(HandlerFlag.HAND_CHANGE_PLAY_RESOURCE);
				handler.sendEmptyMessageDelayed(HandlerFlag.HAND_CHANGE_PLAY_RESOURCE, 5000);
				if (!mViewMainList.isShown()) {
					showChannelInfo(true, true);
				}
			}
		}
	}

	/* Play huibo url */
	private void playHuibo(final String playUrl) {

		// Switching to a recording follows the same pattern as play: flags set on the UI thread,
		// URL resolution and player calls on a worker thread, and on-screen badges set after the
		// thread starts.
		if (!hasFinish) {
			mFlows.clear();
			showLoadView(true);
			isHuibo = true;
			isPlay = false;
			// A fresh recording starts from its beginning, so any pending segment seek is dropped
			// and the played-time total is reset.
			needSeekTo = false;
			huiboDurition = 0;
			new Thread(new Runnable() {
				public void run() {
					int mode;
					// On devices for which Utils.isMstar returns true, recordings use
					// PLAY_MODE_VLC regardless of the menu setting.
					if (Utils.isMstar()) {
						mode = MediaPlayerFactory.PLAY_MODE_VLC;
					} else {
						mode = playMode;
					}
					mHuiboState = Utils.getHuiboUrls(playUrl);

					// With no segments there is nothing to play, so HAND_PLAY_NEXT_HUIBO moves to the next
					// programme. segmentFlag holds the index of the playing segment.
					if (mHuiboState == null
							|| mHuiboState.segments.size() == 0) {
						handler.sendEmptyMessage(HandlerFlag.HAND_PLAY_NEXT_HUIBO);
					} else {
						mHuiboState.segmentFlag = 0;
						// The slow-network hint is disarmed for recordings.
						mNeedRemind = false;
						mVideoView.stopPlayback();
						mVideoView
								.setVideoPath(
										mHuiboState.segments.get(0).src,
										mode);
					}
				}
			}).start();

			if (!mRelaLogin.isShown()) {
				mImgZhiboOrHuibo.setImageResource(R.drawable.huikan_reminds);
				mImgZhiboOrHuibo.setVisibility(View.VISIBLE);
				if (!mViewMainList.isShown()) {
					showSeekbar();
				}
			}

		}
	}

	/**
	 * Trims a full "yyyy-MM-dd HH:mm:ss" time to "HH:mm" using characters 11-16. Values of 16
	 * characters or fewer are returned unchanged, and a null programme gives "".
	 */
	private String getTime(Programmes programme) {
		String time = "";
		if (programme != null) {
			if (programme.time.length() > 16) {
				time = programme.time.substring(11, 16);
			} else {
				time = programme.time;
			}
		}
		return time;
	}

	/**
	 * Runs when the main list has finished sliding out. From the programme or week column it
	 * clears row and week highlights, hides those panels and resets to today and the channel
	 * column, so the next opening starts at column 1.
	 */
	private void listGone() {

		if (listViewIndex == 2 || listViewIndex == 3) {
			if (listViewIndex == 3) {
				if (view_hashMap.containsKey(mListProgramme
						.getSelectedItemPosition())) {
					view_hashMap
							.get(mListProgramme.getSelectedItemPosition())
							.setBackgroundResource(
									R.drawable.selector_item_listview);
				}
			}
			if (mListChannel.getSelectedView() != null) {
				mListChannel.getSelectedView().setBackgroundResource(
						R.drawable.selector_item_listview);
			}
			mRelaProgramme.setVisibility(View.GONE);
			mRelaProgrammeExist.setVisibility(View.GONE);
			mLinearDate.setVisibility(View.GONE);
			mWeeks.get(weekIndex)
					.setBackgroundResource(R.drawable.selector_button_weeks);
			weekIndex = 0;
			listViewIndex = 1;
		}
		listWaitTime = 0;
		mViewMainList.setVisibility(View.GONE);
		// After the list closes, the channel info panel is shown during live play and the seek bar
		// during a recording.
		if (!isHuibo) {
			showChannelInfo(true, true);
		} else {
			showSeekbar();
		}

	}

	// 按下按键之后的各种状态处理
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Guards come first, in this order. Back is handled unless an animation is running. Then
		// every key is swallowed while the login overlay shows, while the list view is missing,
		// while an animation runs, or before data has loaded. Digits then go to setSkipNumber in
		// every layer.
		int action = event.getAction();
		// 按键按下
		if (action == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !isAnim) {
				onBackPressed();
				return true;
			}
			if (mRelaLogin.isShown()) {
				return true;
			}
			if (mViewMainList == null) {
				return true;
			} else if (isAnim) {
				return true;
			} else if (!initDateComplete) {
				return true;
			} else {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_0:
					setSkipNumber(0);
					break;
				case KeyEvent.KEYCODE_1:
					setSkipNumber(1);
					break;
				case KeyEvent.KEYCODE_2:
					setSkipNumber(2);
					break;
				case KeyEvent.KEYCODE_3:
					setSkipNumber(3);
					break;
				case KeyEvent.KEYCODE_4:
					setSkipNumber(4);
					break;
				case KeyEvent.KEYCODE_5:
					setSkipNumber(5);
					break;
				case KeyEvent.KEYCODE_6:
					setSkipNumber(6);
					break;
				case KeyEvent.KEYCODE_7:
					setSkipNumber(7);
					break;
				case KeyEvent.KEYCODE_8:
					setSkipNumber(8);
					break;
				case KeyEvent.KEYCODE_9:
					setSkipNumber(9);
					break;
				default:
					break;
				}

				// Keys go to the main list if it is shown, else to the menu if that is shown, else
				// to playback. Any list key restarts the list's auto-hide count.
				if (mViewMainList.isShown()) {
					listWaitTime = 0;
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_UP:
						// In the category column, up moves focus from the category list to "all
						// channels" when it reaches the top, and schedules a debounced refresh of
						// the channel column.
						switch (listViewIndex) {
						case 0:
							if (mTvMyCollection.isFocused()) {
								return true;
							} else {
								channelUpdating = true;
								handler.removeMessages(HandlerFlag.HAND_UPDATE_CHANNEL_THREAD);
								// The channel list refresh is debounced. HAND_UPDATE_CHANNEL_THREAD waits 500 ms
								// after the last move, and channelUpdating blocks turnRight until
								// it runs.
								handler.sendEmptyMessageDelayed(HandlerFlag.HAND_UPDATE_CHANNEL_THREAD, 500);

								if (mListNavigation.isFocused()
										&& mListNavigation
												.getSelectedItemPosition() == 0) {
									mTvAllChannel.requestFocus();
									mImgNavUp.setVisibility(View.GONE);
									return true;
								}
							}
							break;
						case 1:
							// In category mode, up on the first channel moves to the previous
							// category, wrapping to the last, and selects that category's last
							// channel. In the other modes it wraps to the bottom of the same list.
							if (mListChannel.isFocused()) {
								if (navigationIndex == 2) {
									// getItemId returns the position, so 0 means the first row.
									if (mListChannel.getSelectedItemId() == 0) {
										if (mListNavigation
												.getSelectedItemPosition() <= 0) {
											mListNavigation
													.setSelection(mTelevisions
															.size() - 1);
										} else {
											mListNavigation
													.setSelection(mListNavigation
															.getSelectedItemPosition() - 1);
										}
										mChannels = mTelevisions
												.get(mListNavigation
														.getSelectedItemPosition()).channels;
										mTvTypeTitle.setText(mTelevisions
												.get(mListNavigation
														.getSelectedItemPosition()).name);
										mListChannel.setSelection(mChannels
												.size() - 1);
										mListChannel
												.smoothScrollToPosition(mChannels
														.size() - 1);

										listChannelAdapter
												.notifyDataSetChanged();
										return true;
									}
								} else {
									if (mListChannel.getSelectedItemId() == 0) {
										mListChannel
												.setSelection(mChannels.size() - 1);
										return true;
									}
								}
								// When the selection nears the top of the visible rows, the list
								// scrolls the row above it to mHeight - 435 pixels from the top on
								// 1920-wide screens, or mHeight - 270 otherwise, over 50 ms.
								if (mListChannel.getSelectedItemPosition() == mListChannel
										.getFirstVisiblePosition() + 1
										|| mListChannel
												.getSelectedItemPosition() == mListChannel
												.getFirstVisiblePosition()) {

									mListChannel.post(new Runnable() {

										@Override
										public void run() {
											if (mWidth == 1920) {
												mListChannel
														.smoothScrollToPositionFromTop(
																mListChannel
																		.getSelectedItemPosition() - 1,
																(int) mHeight - 435,
																50);
											} else {
												mListChannel
														.smoothScrollToPositionFromTop(
																mListChannel
																		.getSelectedItemPosition() - 1,
																(int) mHeight - 270,
																50);
											}
										}
									});

								}
							}
							break;
						case 2:
							// In the programme column, up stops at row 0. Any move starts
							// DateSetThread if it is not running, so the week highlight follows
							// the selection.
							int up = mListProgramme.getSelectedItemPosition();
							if (up == 0) {
								return true;
							}
							if (up == mListProgramme.getFirstVisiblePosition() + 1
									|| up == mListProgramme
											.getFirstVisiblePosition()) {

								mListProgramme.post(new Runnable() {

									@Override
									public void run() {
										if (mWidth == 1920) {
											mListProgramme
													.smoothScrollToPositionFromTop(
															mListProgramme
																	.getSelectedItemPosition() - 1,
															(int) mHeight - 260,
															50);
										} else {
											mListProgramme
													.smoothScrollToPositionFromTop(
															mListProgramme
																	.getSelectedItemPosition() - 1,
															(int) mHeight - 180,
															80);
										}
									}
								});
							}
							if (mDateSetThread == null) {
								mDateSetThread = new DateSetThread();
								mDateSetThread.start();
							}
							break;
						case 3:
							// In the week column, up moves to an older day (a higher index),
							// capped at 6. The list jump waits for key release (HAND_UPDATE_PROGRAMME_DELAY after
							// 300 ms), so a held key jumps only once.
							if (mWeeks.get(6).isFocused() || weekIndex >= 6) {
								weekIndex = 6;
								return true;
							} else {
								handler.removeMessages(HandlerFlag.HAND_UPDATE_PROGRAMME_DELAY);
								needUpdateProgramme = true;
								weekIndex += 1;
							}
							break;
						default:
							break;
						}
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						switch (listViewIndex) {
						case 0:
							// In the category column, down stops on the last category. Otherwise
							// focus moves from collections to all channels to the category list,
							// each step scheduling a debounced refresh.
							if (mListNavigation.isFocused()) {
								if (mListNavigation.getSelectedItemPosition() == mTelevisions
										.size() - 1) {
									return true;
								} else {
									handler.removeMessages(HandlerFlag.HAND_UPDATE_CHANNEL_THREAD);
									handler.sendEmptyMessageDelayed(HandlerFlag.HAND_UPDATE_CHANNEL_THREAD, 500);
								}
							} else {
								channelUpdating = true;
								handler.removeMessages(HandlerFlag.HAND_UPDATE_CHANNEL_THREAD);
								handler.sendEmptyMessageDelayed(HandlerFlag.HAND_UPDATE_CHANNEL_THREAD, 500);
								if (mTvAllChannel.isFocused()) {
									mListNavigation.requestFocus();
									return true;
								} else if (mTvMyCollection.isFocused()) {
									mTvAllChannel.requestFocus();
									return true;
								}

							}
						// case 0 has no break, so a press that passes the checks above continues
						// here. This case acts only when mListChannel has focus.
						case 1:
							if (mListChannel.isFocused()) {
								if (navigationIndex == 2) {
									// In category mode, down on the last channel moves to the next
									// category, or wraps to the first when at the last category or
									// when none is selected, and selects its first channel.
									if (mListChannel.getSelectedItemPosition() == mChannels
											.size() - 1) {
										if (mListNavigation
												.getSelectedItemPosition() == mTelevisions
												.size() - 1
												|| mListNavigation
														.getSelectedItemPosition() == -1) {
											mListNavigation.setSelection(0);
											mChannels = mTelevisions.get(0).channels;
											mTvTypeTitle.setText(mTelevisions
													.get(0).name);
											mListChannel.setSelection(0);
											mListChannel
													.smoothScrollToPosition(0);
											listChannelAdapter
													.notifyDataSetChanged();
										} else {
											mListNavigation
													.setSelection(mListNavigation
															.getSelectedItemPosition() + 1);
											mChannels = mTelevisions
													.get(mListNavigation
															.getSelectedItemPosition()).channels;
											mTvTypeTitle.setText(mTelevisions
													.get(mListNavigation
															.getSelectedItemPosition()).name);
											mListChannel.setSelection(0);
											mListChannel
													.smoothScrollToPosition(0);
											listChannelAdapter
													.notifyDataSetChanged();
										}
										return true;
									}
								} else {
									// In the other modes, down on the last row wraps to the first.
									if (mListChannel.getSelectedItemPosition() == mChannels
											.size() - 1) {
										mListChannel.setSelection(0);
										return true;
									}
								}

								// Near the bottom of the visible rows, the list scrolls the next
								// row to 135 pixels from the top on 1920-wide screens, or 90
								// otherwise.
								if (mListChannel.getSelectedItemPosition() == mListChannel
										.getLastVisiblePosition() - 1
										|| mListChannel
												.getSelectedItemPosition() == mListChannel
												.getLastVisiblePosition()) {
									mListChannel.post(new Runnable() {
										@Override
										public void run() {
											if (mWidth == 1920) {
												mListChannel
														.smoothScrollToPositionFromTop(
																mListChannel
																		.getSelectedItemPosition() + 1,
																135, 50);
											} else {
												mListChannel
														.smoothScrollToPositionFromTop(
																mListChannel
																		.getSelectedItemPosition() + 1,
																90, 50);
											}

										}
									});

								}
							}
							break;
						case 2:
							// The programme column stops at its last row and otherwise scrolls
							// like the channel column.
							int dw = mListProgramme.getSelectedItemPosition();
							if (dw == mListProgramme.getCount() - 1) {
								return true;
							}
							if (dw == mListProgramme.getLastVisiblePosition() - 1
									|| dw == mListProgramme
											.getLastVisiblePosition()) {
								mListProgramme.post(new Runnable() {

									@Override
									public void run() {
										if (mWidth == 1920) {
											mListProgramme
													.smoothScrollToPositionFromTop(
															mListProgramme
																	.getSelectedItemPosition() + 1,
															135, 50);
										} else {
											mListProgramme
													.smoothScrollToPositionFromTop(
															mListProgramme
																	.getSelectedItemPosition() + 1,
															90, 80);
										}
									}
								});
							}
							if (mDateSetThread == null) {
								mDateSetThread = new DateSetThread();
								mDateSetThread.start();
							}
							break;
						case 3:
							// In the week column, down moves to a newer day, stopping at today
							// (index 0). Like up, the list jump waits for key release.
							if (mWeeks.get(0).isFocused() || weekIndex <= 0) {
								weekIndex = 0;
								return true;
							} else {
								handler.removeMessages(HandlerFlag.HAND_UPDATE_PROGRAMME_DELAY);
								needUpdateProgramme = true;
								weekIndex -= 1;
							}
							break;
						default:
							break;
						}
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						turnLeft();
						return true;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						turnRight();
						return true;
					case KeyEvent.KEYCODE_DPAD_CENTER:
						// Center on the channel column plays the selected channel from its first
						// address and shows its number and name for 7 s. On the channel already
						// playing, it returns to live if a recording plays, otherwise it only
						// shows a toast.
						if (listViewIndex == 1 && mListChannel.isFocused()) {
							// -1 means no row is selected. The first row is selected instead of
							// starting playback.
							if (mListChannel.getSelectedItemPosition() == -1) {
								mListChannel.setSelection(0);
								return true;
							}
							if (!mCurrentChannel.equals(mChannels
									.get(mListChannel
											.getSelectedItemPosition()))) {
								mCurrentChannel = mChannels.get(mListChannel
										.getSelectedItemPosition());
								playUrlResource = 0;
								mPlayUrl = mCurrentChannel.addressInfos.get(0).url;
								play(mPlayUrl);
								setTvNumberAndName(7000);
							} else {
								if (isHuibo) {
									play(mPlayUrl);
									setTvNumberAndName(7000);
								} else {
									Utils.toast(LiveActivity.this, getString(R.string.channel_play_now), 1000);
								}
							}

						}
						break;
					case KeyEvent.KEYCODE_MENU:
						// Menu from the list slides the list out and opens the settings carousel.
						// The collect option is preset from whether the current vid is in
						// mCollections.
						if (mViewMainList != null) {
							if (mViewMainList.isShown()) {
								mViewMainList.startAnimation(mAnimLeft);
							}
						}
						mRelaMenu.setVisibility(View.VISIBLE);
						initMenuRight(menuRightIndex);
						if (mCollections.contains(mCurrentChannel.vid)) {
							isCollected = true;
						} else {
							isCollected = false;
						}
						break;

					}
				} else if (mRelaMenu.isShown()) {

					// Every key in the menu restarts its 3 s auto-hide count. Up and down start
					// the carousel slide, and menuAnimationListener completes the page change.
					mMenuShowTime = 0;

					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_UP:
						mLinearMenuRight.startAnimation(mAnimMenuDown);
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						mLinearMenuRight.startAnimation(mAnimMenuUp);
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:// 开始反方向选择main菜单选项
						// Left moves focus to a higher option index: up to 3 on the screen page,
						// and from 0 to 1 on the two-option pages.
						if (menuRightIndex == 1) {
							if (menu_focused_index < 3) {
								menu_focused_index += 1;
								mTvMenuSelects[menu_focused_index]
										.requestFocus();
							}
						} else {
							if (menu_focused_index == 0) {
								menu_focused_index = 1;
								mTvMenuSelects[menu_focused_index]
										.requestFocus();
							}
						}
						return true;
					case KeyEvent.KEYCODE_DPAD_RIGHT:// 开始正方向选择main菜单选项
						if (menu_focused_index > 0) {
							menu_focused_index -= 1;
							mTvMenuSelects[menu_focused_index].requestFocus();
						}
						return true;
					case KeyEvent.KEYCODE_MENU:

						mRelaMenu.setVisibility(View.GONE);
						break;
					}
				} else {

					if (!initDateComplete) {
						Utils.toast(this, getString(R.string.get_date_now), 1000);
						return true;
					}
					// Playback layer. Only menu, center, up and down, left and right, and info
					// have effects here.
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_MENU:
						mMenuShowTime = 0;
						mRelaMenu.setVisibility(View.VISIBLE);
						if (mCollections.contains(mCurrentChannel.vid)) {
							isCollected = true;
						} else {
							isCollected = false;
						}
						initMenuRight(menuRightIndex);
						break;
					case KeyEvent.KEYCODE_DPAD_CENTER:

						// With the seek bar shown, center applies a pending seek at once and hides
						// the bar.
						if (isSeekBarShow) {
							if (isSeekbarChange) {
								seekTo();
								setSeekbarGone();
							}
						} else {
							// Without the seek bar, center opens the list. Focus goes back to the
							// column and source last used, and in all-channel mode the playing
							// channel is selected.
							mViewMainList.setVisibility(View.VISIBLE);
							if (listViewIndex == 0) {
								switch (navigationIndex) {
								case 0:
									mTvMyCollection.requestFocus();
									break;
								case 1:
									mTvAllChannel.requestFocus();
									break;
								case 2:
									mListNavigation.requestFocus();
									break;
								default:
									break;
								}

							} else if (listViewIndex == 1) {
								mListChannel.requestFocus();
								mImgRightReminds.setVisibility(View.VISIBLE);
							}
							if (navigationIndex == 1) {
								int position = mNumChannels
										.indexOf(mCurrentChannel);
								if (position != -1) {
									mListChannel.setSelection(position);
								} else {
									mListChannel.setSelection(0);
								}
							}
							mViewMainList.startAnimation(mAnimRight);
						}
						break;
					case KeyEvent.KEYCODE_DPAD_UP:// 频道加
					{
						// Channel up and down follow mNumChannels order and wrap at both ends. A
						// channel not in that list has index -1, so up goes to the first channel
						// and down to the last. Playback waits 500 ms (DELAY_PLAY), so quick
						// presses start only the last channel.
						int index = mNumChannels.indexOf(mCurrentChannel);
						if (index < mNumChannels.size() - 1) {
							mCurrentChannel = mNumChannels.get(index + 1);
						} else {
							mCurrentChannel = mNumChannels.get(0);
						}
						playUrlResource = 0;
						mPlayUrl = mCurrentChannel.addressInfos.get(0).url;
						handler.removeMessages(HandlerFlag.DELAY_PLAY);
						handler.sendEmptyMessageDelayed(HandlerFlag.DELAY_PLAY, 500);
						showChannelInfo(true, true);
						setTvNumberAndName(7000);
						break;
					}
					case KeyEvent.KEYCODE_DPAD_DOWN:// 频道减
					{
						int index = mNumChannels.indexOf(mCurrentChannel);
						if (index > 0) {
							mCurrentChannel = mNumChannels.get(index - 1);
						} else {
							mCurrentChannel = mNumChannels
									.get(mNumChannels.size() - 1);
						}
						playUrlResource = 0;
						mPlayUrl = mCurrentChannel.addressInfos.get(0).url;
						handler.removeMessages(HandlerFlag.DELAY_PLAY);
						handler.sendEmptyMessageDelayed(HandlerFlag.DELAY_PLAY, 500);
						showChannelInfo(true, true);
						setTvNumberAndName(7000);
						break;
					}
					case KeyEvent.KEYCODE_DPAD_LEFT:// 快退
						// During a recording, each left press grows the step by 2 (7, 9, ... up to
						// 28) and moves progress back on the 0..1000 scale. The first press only
						// opens the seek bar. The move is applied by seekTo later, from
						// mainThreadTask or center.
						if (isHuibo) {
							if (isSeekBarShow) {
								seekAdd += 2;
								if (seekAdd > 28) {
									seekAdd = 28;
								}
								int currentSeekPoint = mSeekBar.getProgress();
								currentSeekPoint -= seekAdd;
								if (currentSeekPoint < 0) {
									currentSeekPoint = 0;
								}
								mSeekBar.setProgress(currentSeekPoint);
								mSeekBar.setThumb(getResources().getDrawable(
										R.drawable.thumb_normal));
								// The label shows the target time. For example, a 3,600,000 ms
								// total at progress 500 gives 1,800,000 ms, shown as "00:30:00".
								mTvCurrentHuiboTime.setText(""
										+ formarTime(totalHuiboTime
												* currentSeekPoint / 1000));
								isSeekbarChange = true;
								seekBarShowTime = 0;
								// Places the floating label over the thumb. On 1920-wide screens
								// progressUnit is (1920 - 307.5) / 1000 = 1.6125, so progress 500
								// puts it at 60 + 806 = 866 pixels.
								if (mWidth == 1920) {
									mFubiaoParams.leftMargin = (int) (60 + mSeekBar
											.getProgress() * progressUnit);
								} else {
									mFubiaoParams.leftMargin = (int) (40 + mSeekBar
											.getProgress() * progressUnit);
								}

								mLinearSeekbarFubiao.setVisibility(View.VISIBLE);
								mLinearSeekbarFubiao
										.setLayoutParams(mFubiaoParams);
							} else {
								showSeekbar();
							}
						} else {
							// While live, left and right switch the address. Removing HAND_CHANGE_PLAY_RESOURCE
							// stops a pending timeout from switching again.
							handler.removeMessages(HandlerFlag.HAND_CHANGE_PLAY_RESOURCE);
							changeResource(false);// 上一个资源
						}
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:// 快进
						if (isHuibo) {
							if (isSeekBarShow) {
								seekAdd += 2;
								if (seekAdd > 28) {
									seekAdd = 28;
								}
								// Right mirrors left but adds the step and caps progress at 1000.
								int currentSeekPoint = mSeekBar.getProgress();
								currentSeekPoint += seekAdd;
								if (currentSeekPoint > 1000) {
									currentSeekPoint = 1000;
								}
								mSeekBar.setProgress(currentSeekPoint);
								mSeekBar.setThumb(getResources().getDrawable(
										R.drawable.thumb_normal));
								mTvCurrentHuiboTime.setText(""
										+ formarTime(totalHuiboTime
												* currentSeekPoint / 1000));
								isSeekbarChange = true;
								seekBarShowTime = 0;
								if (mWidth == 1920) {
									mFubiaoParams.leftMargin = (int) (60 + mSeekBar
											.getProgress() * progressUnit);
								} else {
									mFubiaoParams.leftMargin = (int) (40 + mSeekBar
											.getProgress() * progressUnit);
								}

								mLinearSeekbarFubiao.setVisibility(View.VISIBLE);
								mLinearSeekbarFubiao
										.setLayoutParams(mFubiaoParams);
							} else {
								showSeekbar();
							}
						} else {
							handler.removeMessages(HandlerFlag.HAND_CHANGE_PLAY_RESOURCE);
							changeResource(true);// 下一个资源
						}
						break;
					// Info toggles the channel panel without reloading its contents, and restarts
					// the panel's hide count when opening it.
					case KeyEvent.KEYCODE_INFO:
						if (event.getKeyCode() == KeyEvent.KEYCODE_INFO) {
							if (mLinearInfo.isShown()) {
								showChannelInfo(false, false);
							} else {
								showChannelInfo(true, false);
								mInfoShowTime = 0;
							}
							return true;
						}
						break;
					default:
						break;
					}
				}
			}
		} else if (listViewIndex == 3) {
			// Key release in the week column: only after an up or down press changed weekIndex is
			// the list jump scheduled, 300 ms later.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
						|| event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
					if (needUpdateProgramme) {
						handler.sendEmptyMessageDelayed(HandlerFlag.HAND_UPDATE_PROGRAMME_DELAY, 300);
						needUpdateProgramme = false;
					}
				}
			}
		}
		// Menu is consumed in every case, so the platform never acts on it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Shows the number and name overlay for du ms. Each call restarts that countdown.
	 */
	private void setTvNumberAndName(int du) {

		if (!mLinearNumAndName.isShown()) {
			mLinearNumAndName.setVisibility(View.VISIBLE);
		}
		handler.removeMessages(HandlerFlag.DELAY_GONE_CHANNEL_NAME);
		handler.sendEmptyMessageDelayed(HandlerFlag.DELAY_GONE_CHANNEL_NAME, du);
		mTvNumber.setText(mCurrentChannel.number);
		mTvName.setText(mCurrentChannel.name);

	}

	/**
	 * Selects the first programme row of day index (out-of-range indices mean today) using
	 * mDatePosition. A day whose first row is the last row of the list is not selected.
	 */
	private void setProgrammeSelection(int index) {
		if (index < 0 || index > 6) {
			index = 0;
		}

		if (mListProgramme.getSelectedView() != null) {
			mListProgramme.getSelectedView().setBackgroundResource(
					R.drawable.selector_item_listview);
		}
		int position = mDatePosition[index];
		if (position < mProgrammes.size() - 1) {
			mListProgramme.setSelection(position);
		}
		// In the week column, the chosen row is marked through getView, which returns the cached
		// view for that position or builds and caches a new one.
		if (listViewIndex == 3 && position < mProgrammes.size()) {
			View view = listProgrammeAdapter.getView(position, null, null);
			view.setBackgroundResource(R.drawable.item_selected);
		}
		mListProgramme.requestLayout();

	}

	// position改变会影响，星期的选择
	private void setDatePosition(int position) {

		// Maps a programme row to its day by comparing it with the first row of each day. With
		// mDatePosition [9, 5, 0, 0, 0, 0, 0], row 3 gives day 2, row 6 gives day 1 and row 10
		// gives today. Without stored days the result is today.
		try {
			int t;
			if (!haveHuiboDate) {
				t = 0;
			} else if (position < mDatePosition[5]) {
				t = 6;
			} else if (position >= mDatePosition[5]
					&& position < mDatePosition[4]) {
				t = 5;
			} else if (position >= mDatePosition[4]
					&& position < mDatePosition[3]) {
				t = 4;
			} else if (position >= mDatePosition[3]
					&& position < mDatePosition[2]) {
				t = 3;
			} else if (position >= mDatePosition[2]
					&& position < mDatePosition[1]) {
				t = 2;
			} else if (position >= mDatePosition[1]
					&& position < mDatePosition[0]) {
				t = 1;
			} else {
				t = 0;
			}
			if (weekIndex != t) {
				mWeeks.get(weekIndex).setBackgroundResource(
						R.drawable.selector_button_weeks);
				weekIndex = t;
				mWeeks.get(weekIndex).setBackgroundResource(
						R.drawable.date_selected);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block re-applies the highlight, so a failure above still leaves one week
			// button marked.
			mWeeks.get(weekIndex).setBackgroundResource(
					R.drawable.date_selected);
		}
	}

	/* 操作listview右移动事件 */
	private void turnRight() {

		// Right moves one column deeper. Each case checks that the next column has content before
		// changing listViewIndex.
		switch (listViewIndex) {
		case 0:
			// From the category column, right is refused while a debounced refresh is pending or
			// while the empty collection entry has focus.
			if (!channelUpdating
					&& (!mTvMyCollection.isFocused() || mCollections.size() > 0)) {
				mRelaChannelView.startAnimation(mAnimChannelListLeft);
				mListChannel.requestFocus();
				listViewIndex++;
			}
			break;
		case 1:
			mImgRightReminds.setVisibility(View.GONE);
			mRelaProgramme.setVisibility(View.VISIBLE);

			// With no channel row selected, mTempChannel keeps the channel opened before.
			if (mListChannel.getSelectedItemPosition() != -1) {
				mTempChannel = mChannels.get(mListChannel
						.getSelectedItemPosition());
			}
			// Opening the programme column needs today's EPG or a huibo key. A running load is
			// cancelled, so its onPostExecute does not run. The list is emptied and a spinner
			// shows until the new task replaces mProgrammes.
			if (mTempChannel != null
					&& (mTempChannel.todayInfos.size() > 0 || !mTempChannel.huibo
							.equals(""))) {
				if (mUpdateProgrammeAsyncTask != null) {
					mUpdateProgrammeAsyncTask.cancel(true);
				}
				mUpdateProgrammeAsyncTask = new UpdateProgrammeAsyncTask();
				mUpdateProgrammeAsyncTask.execute(mTempChannel);
				mProgrammes.clear();
				mProgLoad.setVisibility(View.VISIBLE);
				if (mListChannel.getSelectedView() != null) {
					mListChannel.getSelectedView().setBackgroundResource(
							R.drawable.item_selected);
				}
				mRelaProgrammeExist.setVisibility(View.VISIBLE);
				mRelaProgramme.startAnimation(mAnimProgrammeRight);
				listViewIndex = 2;
			} else {
				mLinearProgrammeNo.setVisibility(View.VISIBLE);
				mRelaProgrammeExist.setVisibility(View.GONE);
				mRelaProgramme.startAnimation(mAnimProgrammeNo);
			}
			break;
		case 2:
			// The week column is reachable only from a recording row, and only while the date bar
			// is shown.
			if (mListProgramme.isFocused()
					&& mListProgramme.getSelectedItemPosition() < zhiboPosition
					&& mLinearDate.isShown()) {
				if (view_hashMap.containsKey(mListProgramme
						.getSelectedItemPosition())) {
					view_hashMap.get(mListProgramme.getSelectedItemPosition())
							.setBackgroundResource(R.drawable.item_selected);
				}

				mWeeks.get(weekIndex).setBackgroundResource(
						R.drawable.selector_button_weeks);
				mWeeks.get(weekIndex).requestFocus();
				listViewIndex += 1;
			}
			break;
		default:
			break;
		}

	}

	/* 操作listview左移动事件 */
	private void turnLeft() {
		// Left undoes turnRight one column at a time. Going back to the category column restores
		// focus to the source in use and slides the channel column back right.
		switch (listViewIndex) {
		case 1:
			mImgRightReminds.setVisibility(View.GONE);
			switch (navigationIndex) {
			case 0:
				mTvMyCollection.requestFocus();
				break;
			case 1:
				mTvAllChannel.requestFocus();
				break;
			case 2:
				mListNavigation.requestFocus();
				break;
			default:
				break;
			}
			mRelaChannelView.startAnimation(mAnimChannelListRight);
			mLinearNavigation.setVisibility(View.VISIBLE);
			mLinearNavigationLeft.setVisibility(View.GONE);
			listViewIndex--;
			break;
		case 2:
			if (mListChannel.getSelectedView() != null) {
				mListChannel.getSelectedView().setBackgroundResource(
						R.drawable.selector_item_listview);
			}
			mListChannel.requestFocus();
			mLinearDate.setVisibility(View.GONE);
			mRelaProgramme.startAnimation(mAnimProgrammeLeft);
			listViewIndex--;
			break;
		case 3:
			if (view_hashMap.containsKey(mListProgramme
					.getSelectedItemPosition())) {
				view_hashMap.get(mListProgramme.getSelectedItemPosition())
						.setBackgroundResource(R.drawable.selector_item_listview);
			}
			mListProgramme.requestFocus();
			mWeeks.get(weekIndex).setBackgroundResource(
					R.drawable.date_selected);
			listViewIndex--;
			break;
		default:
			break;
		}
	}

	/* 加载回看各天的节目单 */
	private void setHuiboInfo(Channel channel) {
		// Downloads programme lists for day entries 1 and onward, once per channel, on the
		// AsyncTask's worker thread. Entry 0 is not fetched here. A channel with one day or fewer
		// is never marked as loaded.
		if (!channel.hasInitHuibo) {
			String dataUrl = channel.huiboDateUrl;
			int size = channel.huiboInfos.size();
			if (size > 1) {
				for (int i = 1; i < size; i++) {
					HuiboInfo huiboInfo = channel.huiboInfos.get(i);
					String webPath = dataUrl + huiboInfo.value;
					huiboInfo.programmes = Utils.getProgrammes(webPath);
				}
				channel.hasInitHuibo = true;
			}
		}
	}

	/* Show huibo week date */
	private void showWeeksHuibo() {
		// Labels the seven week buttons from today backward as "MM-dd", a line break and the
		// weekday name. showSeekbar later reads the first five characters back as the date.
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < mWeeks.size(); i++) {
			SimpleDateFormat format = new SimpleDateFormat("MM-dd");
			String date = format.format(calendar.getTime());
			int weekday = calendar.get(Calendar.DAY_OF_WEEK);
			mWeeks.get(i).setText(date + "\r\n" + getWeek(weekday));
			calendar.add(Calendar.DATE, -1);
		}
	}

	private void setLoadSpeed(long speed) {
		showLoadLock.lock();
		try {
			if (mLinearLoading.isShown()) {
				mTvLoadSpeed.setText(formatFlow(speed));
			}
		} finally {
			showLoadLock.unlock();
		}
	}

	/* 显示正在缓冲 */
	private void showLoadView(boolean show) {
		// Called from the UI thread, from posted runnables and from play. Visibility changes only
		// when the requested state differs.
		showLoadLock.lock();
		try {
			if (mLinearLoading.isShown() != show) {
				mLinearLoading.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		} finally {
			showLoadLock.unlock();
		}
	}

	/* 显示频道信息 */
	private void showChannelInfo(boolean show, final boolean update) {
		// update true also reloads the panel's icon, address count, programme titles and progress
		// line through showChannelInfo().
		showInfoLock.lock();
		try {
			if (show && mCurrentChannel != null) {
				if (!mLinearInfo.isShown()) {
					mLinearInfo.setVisibility(View.VISIBLE);
				}
				if (update) {
					showChannelInfo();
				}
			} else {
				if (mLinearInfo.isShown()) {
					mLinearInfo.setVisibility(View.GONE);
				}
			}
		} finally {
			showInfoLock.unlock();
		}
	}

	/* 显示频道信息 */
	private void showChannelInfo() {
		// Any previous icon load is cancelled before a new one starts, and ".png" is appended when
		// the icon name lacks it.
		mInfoShowTime = 0;
		if (mImgLoad != null) {
			mImgLoad.cancel(true);
		}
		mImgLoad = new ImgLoad(mImgChanneIcon, this);
		String icon = Address.TELIVISION_ICON + mCurrentChannel.icon;
		if (!icon.endsWith(".png")) {
			icon += ".png";
		}
		mImgLoad.execute(icon);
		// Address label, for example "2/3" when playUrlResource is 1 and the channel has three
		// addresses.
		mTvInfoResource.setText(getString(R.string.play_resource)
				+ (playUrlResource + 1) + "/"
				+ mCurrentChannel.addressInfos.size());
		if (mCurrentChannel.todayInfos.size() > mCurrentChannel.currentProgrammeIndex) {

			mTvInfoPlayNow.setText(mCurrentChannel.todayInfos.get(
					mCurrentChannel.currentProgrammeIndex).title);

			if (mCurrentChannel.currentProgrammeIndex + 1 < mCurrentChannel.todayInfos
					.size()) {
				mTvInfoPlayNext
						.setText(mCurrentChannel.todayInfos
								.get(mCurrentChannel.currentProgrammeIndex + 1).title);
				if (!mImgProgressLine.isShown()) {
					String t1 = mCurrentChannel.todayInfos
							.get(mCurrentChannel.currentProgrammeIndex).time;
					String t2 = mCurrentChannel.todayInfos
							.get(mCurrentChannel.currentProgrammeIndex + 1).time;
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Calendar c1 = Calendar.getInstance();
					Calendar c2 = Calendar.getInstance();
					Calendar cu = Calendar.getInstance();
					try {
						c1.setTime(format.parse(t1));
						c2.setTime(format.parse(t2));
						cu.setTime(new Date());
					} catch (ParseException e) {
						e.printStackTrace();

					}
					// The progress line width is the fraction of the current programme already
					// aired. A 60-minute programme 15 minutes in gives 0.25, so 366 pixels on
					// 1920-wide screens and 244 otherwise, 4 pixels high. It is computed only
					// while the line is hidden.
					long to = c2.getTimeInMillis() - c1.getTimeInMillis(), du = cu
							.getTimeInMillis() - c1.getTimeInMillis();
					if (du > 0 && to > 0) {
						int w;
						if (mWidth == 1920) {
							w = (int) (1464.0F * du / to);
						} else {
							w = (int) (976 * du / to);
						}
						LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, 4);
						mImgProgressLine.setLayoutParams(p);
						mImgProgressLine.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (mImgProgressLine.isShown()) {
					mImgProgressLine.setVisibility(View.GONE);
				}
				mTvInfoPlayNext.setText(getString(R.string.nothing));
			}
		} else {
			if (mImgProgressLine.isShown()) {
				mImgProgressLine.setVisibility(View.GONE);
			}
			mTvInfoPlayNow.setText(getString(R.string.nothing));
			mTvInfoPlayNext.setText(getString(R.string.nothing));
		}
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so Sunday maps to week_7 and Monday to
	 * week_1. Any other value gives "".
	 */
	private String getWeek(int weekday) {
		String week = "";
		switch (weekday) {
		case 1:
			week = getResources().getString(R.string.week_7);
			break;
		case 2:
			week = getResources().getString(R.string.week_1);
			break;
		case 3:
			week = getResources().getString(R.string.week_2);
			break;
		case 4:
			week = getResources().getString(R.string.week_3);
			break;
		case 5:
			week = getResources().getString(R.string.week_4);
			break;
		case 6:
			week = getResources().getString(R.string.week_5);
			break;
		case 7:
			week = getResources().getString(R.string.week_6);
			break;
		}
		return week;
	}

	private void showSeekbar() {
		// mHuiboState.duration is in seconds and is converted to milliseconds here.
		totalHuiboTime = mHuiboState.duration * 1000;
		isSeekBarShow = true;
		mRelaSeekbar.setVisibility(View.VISIBLE);
		int progress = 0;
		// Elapsed play time adds the wall time since lastShowTime, which onPrepared and each
		// showing set. Progress uses the same 0..1000 scale as seekTo; for example, 450,000 ms of a 1,800,000 ms total gives
		// 250. A zero total leaves progress at 0.
		long cu = System.currentTimeMillis(), du = cu - lastShowTime;
		huiboDurition += du;
		lastShowTime = cu;
		if (totalHuiboTime != 0) {
			progress = (int) (1000 * huiboDurition / totalHuiboTime);
		}
		mTvHuiboCurrentTime.setText(formarTime(huiboDurition));
		mSeekBar.setProgress(progress);
		mSeekBar.setSecondaryProgress(progress);
		mTvHuiboTotalTime.setText("/" + formarTime(totalHuiboTime));
		// The title line combines programme name, the "MM-dd" of the selected week button and the
		// start time. It is skipped when no row is selected or the last row is selected.
		if (mListProgramme.getSelectedItemPosition() != -1
				&& mListProgramme.getSelectedItemPosition() < mProgrammes
						.size() - 1) {
			mTvHuiboName.setText(mProgrammes.get(
					mListProgramme.getSelectedItemPosition()).title
					+ "  "
					+ mWeeks.get(weekIndex).getText().subSequence(0, 5)
							.toString()
					+ "  "
					+ mProgrammes.get(mListProgramme.getSelectedItemPosition()).time);
		}

	}

	private void setSeekbarGone() {
		// Resets the flag and counter that key handling and mainThreadTask read before hiding the
		// bar and its floating label.
		isSeekBarShow = false;
		seekBarShowTime = 0;
		mRelaSeekbar.setVisibility(View.GONE);
		mLinearSeekbarFubiao.setVisibility(View.GONE);
	}

	private void seekTo() {
		// Converts progress to a time in the recording, then finds the segment containing it. With
		// three 600 s segments and a target of 900,000 ms, the running end passes 600,000 and then
		// 1,200,000 > 900,000, so it seeks to 300,000 ms in segment 1. A target past the last
		// segment seeks nowhere.
		mSeekBar.setSecondaryProgress(mSeekBar.getProgress());
		huiboDurition = (totalHuiboTime * mSeekBar.getProgress()) / 1000;
		long num = 0, temp;
		for (int i = 0; i < mHuiboState.segments.size(); i++) {
			temp = num + mHuiboState.segments.get(i).duration * 1000;
			if (temp > huiboDurition) {
				seek(i, huiboDurition - num);
				break;
			} else {
				num = temp;
			}
		}
		mTvHuiboCurrentTime.setText(formarTime(huiboDurition));
		isSeekbarChange = false;

	}

	private void seek(final int index, final long duration) {
		// Within the playing segment the player seeks directly. Otherwise the target segment loads
		// on a worker thread, and onPrepared applies seekDuration because needSeekTo is set.
		if (index == mHuiboState.segmentFlag) {
			mVideoView.seekTo(duration);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHuiboState.segmentFlag = index;
					mVideoView.stopPlayback();
					mVideoView.setVideoPath(mHuiboState.segments.get(index).src, playMode);
					seekDuration = duration;
					needSeekTo = true;
				}
			}).start();
		}
	}

	/**
	 * Formats milliseconds as zero-padded HH:MM:SS. For example, 3,725,000 gives 01:02:05. Hours
	 * are not wrapped, so 100 hours gives "100:00:00".
	 */
	public String formarTime(long time) {
		String h = "", m = "", s = "";
		long hh = time / (1000 * 60 * 60), mm = time % (1000 * 60 * 60)
				/ (1000 * 60), ss = time / 1000 % 60;
		if (hh < 10) {
			h = "0" + hh;
		} else {
			h = "" + hh;
		}
		if (mm < 10) {
			m = "0" + mm;
		} else {
			m = "" + mm;
		}
		if (ss < 10) {
			s = "0" + ss;
		} else {
			s = "" + ss;
		}
		return h + ":" + m + ":" + s;
	}

	/**
	 * Writes the five carousel labels so page centerIndex sits in the centre with the others above
	 * and below. It fills the options, moves the selected marker to match the current state,
	 * clamps focus to 0..1 on two-option pages and focuses that option.
	 */
	private void initMenuRight(int centerIndex) {

		switch (centerIndex) {
		case 0:
			mTvMenuRightUp1.setText(R.string.tv_menu_screen_proportion);
			mTvMenuRightUp.setText(R.string.tv_menu_video_decoder);
			mTvMenuRightCenter.setText(R.string.tv_menu_collection_video);
			mTvMenuRightDown.setText(R.string.tv_menu_screen_proportion);
			mTvMenuRightDown1.setText(R.string.tv_menu_video_decoder);
			mTvMenuTitle.setText(R.string.tv_menu_collection_video);
			mTvMenuSelects[0].setText(R.string.tv_menu_has_collection);
			mTvMenuSelects[1].setText(R.string.tv_menu_dis_collection);
			mTvMenuSelects[2].setVisibility(View.INVISIBLE);
			mTvMenuSelects[3].setVisibility(View.INVISIBLE);
			mImgMenuLine1.setVisibility(View.INVISIBLE);
			mImgMenuLine2.setVisibility(View.INVISIBLE);

			if (isCollected) {
				if (menu_selected_index != 1) {
					mTvMenuSelects[menu_selected_index].setSelected(false);
					mTvMenuSelects[1].setSelected(true);
					menu_selected_index = 1;
				}
			} else {
				if (menu_selected_index != 0) {
					mTvMenuSelects[menu_selected_index].setSelected(false);
					mTvMenuSelects[0].setSelected(true);
					menu_selected_index = 0;
				}
			}
			if (menu_focused_index > 1) {
				menu_focused_index = 1;
			}
			break;
		case 1:
			mTvMenuRightUp1.setText(R.string.tv_menu_video_decoder);
			mTvMenuRightUp.setText(R.string.tv_menu_collection_video);
			mTvMenuRightCenter.setText(R.string.tv_menu_screen_proportion);
			mTvMenuRightDown.setText(R.string.tv_menu_video_decoder);
			mTvMenuRightDown1.setText(R.string.tv_menu_collection_video);
			mTvMenuTitle.setText(R.string.tv_menu_screen_proportion);
			mTvMenuSelects[0].setText(R.string.tv_menu_proportion_small);
			mTvMenuSelects[1].setText(R.string.tv_menu_proportion_big);
			mTvMenuSelects[2].setText(R.string.tv_menu_proportion_full);
			mTvMenuSelects[3].setText(R.string.tv_menu_proportion_Original);
			mTvMenuSelects[2].setVisibility(View.VISIBLE);
			mTvMenuSelects[3].setVisibility(View.VISIBLE);
			mImgMenuLine1.setVisibility(View.VISIBLE);
			mImgMenuLine2.setVisibility(View.VISIBLE);
			if (menu_selected_index != screenCode) {
				mTvMenuSelects[menu_selected_index].setSelected(false);
				mTvMenuSelects[screenCode].setSelected(true);
				menu_selected_index = screenCode;
			}
			break;
		case 2:
			mTvMenuRightUp1.setText(R.string.tv_menu_collection_video);
			mTvMenuRightUp.setText(R.string.tv_menu_screen_proportion);
			mTvMenuRightCenter.setText(R.string.tv_menu_video_decoder);
			mTvMenuRightDown.setText(R.string.tv_menu_collection_video);
			mTvMenuRightDown1.setText(R.string.tv_menu_screen_proportion);
			mTvMenuTitle.setText(R.string.tv_menu_video_decoder);
			mTvMenuSelects[0].setText(R.string.tv_menu_hard_cecoder);
			mTvMenuSelects[1].setText(R.string.tv_menu_soft_cecoder);
			mTvMenuSelects[2].setVisibility(View.INVISIBLE);
			mTvMenuSelects[3].setVisibility(View.INVISIBLE);
			mImgMenuLine1.setVisibility(View.INVISIBLE);
			mImgMenuLine2.setVisibility(View.INVISIBLE);
			if (playMode == MediaPlayerFactory.PLAY_MODE_VLC) {
				if (menu_selected_index != 1) {
					mTvMenuSelects[menu_selected_index].setSelected(false);
					mTvMenuSelects[1].setSelected(true);
					menu_selected_index = 1;
				}
			} else {
				if (menu_selected_index != 0) {
					mTvMenuSelects[menu_selected_index].setSelected(false);
					mTvMenuSelects[0].setSelected(true);
					menu_selected_index = 0;
				}
			}
			if (menu_focused_index > 1) {
				menu_focused_index = 1;
			}
			break;
		}
		mTvMenuSelects[menu_focused_index].requestFocus();
	}

	@Override
	protected void onDestroy() {
		// hasFinish is set first so handler messages still queued, such as DELAY_PLAY, start
		// nothing. An exception partway through skips the remaining cleanup, but super.onDestroy
		// still runs.
		hasFinish = true;
		try {
			if (mTimer != null) {
				mTimer.cancel();
			}
			exitDataInit();
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
			P2PTool.stopP2PEngine();
			unregisterReceiver(weixingBroadcast);
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void exitDataInit() {

		try {
			// Clears the catalogue collections held by mData and saves the current address,
			// address index and vid to the "config" preferences. initDate and addMainList read
			// these on the next launch.
			handler.removeMessages(HandlerFlag.HAND_CHANGE_PLAY_RESOURCE);
			if (mData != null) {
				mData.televisions.clear();
				mData.channels.clear();
				mData.numChannels.clear();
				mData = null;
			}

			if (mPreferences == null) {
				mPreferences = getSharedPreferences("config", MODE_PRIVATE);
			}
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("url", mPlayUrl);
			editor.putInt("resource", playUrlResource);
			if (mCurrentChannel != null && mCurrentChannel.vid != null) {
				editor.putString("vid", mCurrentChannel.vid);
			}
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Animation.AnimationListener alphaAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After the fade animation ends, the reminder text is hidden.
			mTvToastRemind.setVisibility(View.GONE);
		}
	};

	/**
	 * Runs every second on the Timer thread. UI changes are sent to the handler or posted to
	 * views, and the overlay checks read view visibility from this thread.
	 */
	private class mainThreadTask extends TimerTask {

		@Override
		public void run() {

			// Speed is the average of up to the last six per-second deltas. Samples of 20,000,
			// 40,000 and 30,000 bytes average 30,000, which formatFlow shows as "29 kb/s".
			currentRx = Utils.getAppReceivedFlow(uid);
			RX = currentRx - lastRx;
			if (mFlows.size() > 5) {
				mFlows.poll();
			}
			mFlows.offer(RX);
			long total = 0;
			for (Long i : mFlows) {
				total += i;
			}
			int size = mFlows.size();
			long speed;
			if (size == 0) {
				speed = 0;
			} else {
				speed = total / size;
			}
			if (mLinearLoading.isShown()) {
				Message msg = handler.obtainMessage();
				msg.what = HandlerFlag.HAND_UPDATE_DOWN_SPEED;
				msg.obj = speed;
				handler.sendMessage(msg);
			}
			// When speed stays below 10 KB/s for more than 20 consecutive ticks,
			// HAND_NET_SLOW_REMINDS shows the slow-network hint. That handler clears mNeedRemind, so the hint fires once per
			// play.
			if (mNeedRemind && speed < 1024 * 10) {
				slowFlag++;
				if (slowFlag > 20) {
					handler.sendEmptyMessage(HandlerFlag.HAND_NET_SLOW_REMINDS);
				}
			} else {
				slowFlag = 0;
			}
			lastRx = currentRx;
			// The reminder text hides on the second tick after it was last reset, about one to two
			// seconds after toastRemindsView.
			if (mTvToastRemind.isShown()) {
				mToastShowTime += 1000;
				if (mToastShowTime > 1000) {
					handler.sendEmptyMessage(HandlerFlag.HAND_TOAST_GONE);
					mToastShowTime = 0;
				}
			}
			// With the seek bar open, a pending move is applied once the counter passes 1500 (the
			// third tick), and the bar hides once it passes 3000 (the fifth tick). Each seek key
			// resets the counter.
			if (mRelaSeekbar.isShown()) {
				if (seekBarShowTime > 1500) {

					if (isSeekbarChange) {
						handler.sendEmptyMessage(HandlerFlag.HAND_SEEK_TO);
					}
				}
				if (seekBarShowTime > 3000) {
					handler.sendEmptyMessage(HandlerFlag.HAND_SEEKBAR_GO);
				}
				seekBarShowTime += 1000;
			}
			// The typed number is applied once the counter passes 2000, about three seconds after
			// the last digit, because each digit resets the counter.
			if (mLinearSkip.isShown()) {
				if (skipWaitTime > 2000) {
					handler.sendEmptyMessage(HandlerFlag.HAND_SKIP_CHANNEL);
					skipWaitTime = 0;
				} else {
					skipWaitTime += 1000;
				}
			}

			// The main list hides after more than 5 s of idle ticks while a stream is playing and
			// the focus is in the category or channel column, and after more than 10 s otherwise.
			if (mViewMainList.isShown()) {
				if (isPlay && listViewIndex < 2) {
					if (listWaitTime > 5000) {
						listStartGone();
						listWaitTime = 0;
					} else {
						listWaitTime += 1000;
					}
				} else {
					if (listWaitTime > 10000) {
						listStartGone();
						listWaitTime = 0;
					} else {
						listWaitTime += 1000;
					}
				}
			}
			// The menu and the info panel each hide once their counters pass 3000, and key presses
			// or reshowing reset them.
			if (mRelaMenu.isShown()) {
				if (mMenuShowTime > 3000) {
					handler.sendEmptyMessage(HandlerFlag.HAND_MENU_GONE);
				} else {
					mMenuShowTime += 1000;
				}
			}
			if (mLinearInfo.isShown()) {
				if (mInfoShowTime > 3000) {
					handler.sendEmptyMessage(HandlerFlag.HAND_GONE_INFO);
				} else {
					mInfoShowTime += 1000;
				}
			}
			// mBufferWaitTime counts ticks since the last buffering update. At exactly 2000 the
			// bar fills to 100% and loading hides, and the next tick hides the bar. Passing 10 s
			// of mBufferShowTime hides it at once.
			if (mBufferView.isShown()) {
				mBufferWaitTime += 1000;
				mBufferShowTime += 1000;
				if (mBufferShowTime > 10 * 1000) {
					mBufferView.post(new Runnable() {
						@Override
						public void run() {
							showLoadView(false);
							mBufferView.setVisibility(View.GONE);
							mBufferWaitTime = 0;
						}
					});

				} else if (mBufferWaitTime == 2000) {
					mBufferView.post(new Runnable() {
						@Override
						public void run() {
							showLoadView(false);
							mBufferView.setPercent(100);
						}
					});
				} else {
					if (mBufferWaitTime > 2000) {
						mBufferView.post(new Runnable() {
							@Override
							public void run() {
								mBufferView.setVisibility(View.GONE);
								mBufferWaitTime = 0;
								mBufferShowTime = 0;
							}
						});
					}
				}
			}
		}

	}

	/**
	 * Posts the selected programme row every 500 ms (HAND_DATE_FOLLOW) and stops after a sleep in
	 * which the selection did not change. Clearing the field lets the next key press start a new
	 * thread.
	 */
	private class DateSetThread extends Thread {
		int last;
		boolean cont = true;

		@Override
		public void run() {
			do {
				// 线程睡眠
				try {
					// The selection is read from this worker thread, and the handler applies the
					// date change on the UI thread.
					last = mListProgramme.getSelectedItemPosition();
					Message msg = handler.obtainMessage();
					msg.arg1 = last;
					msg.what = HandlerFlag.HAND_DATE_FOLLOW;
					handler.sendMessage(msg);
					sleep(500);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (cont && last != mListProgramme.getSelectedItemPosition());
			mDateSetThread = null;
		}

		public void setStop() {
			cont = false;
		}
	}

	/**
	 * Debounces huibo clicks. A new URL plays at once (HAND_PLAY_HUIBO) and restarts the 3 s window.
	 * setUrl during the window replaces the URL, which plays on the next 300 ms check. The thread
	 * ends after 3 s without a change.
	 */
	private class HuiboThread extends Thread {
		int timeOut = 0;
		String huiboUrl = "";

		public HuiboThread(String url) {
			huiboUrl = url;
		}

		@Override
		public void run() {
			do {
				// 线程睡眠
				try {
					// mHuiboUrl is written here on the worker thread and read by HAND_PLAY_HUIBO on the
					// UI thread.
					if (!mHuiboUrl.equals(huiboUrl)) {
						mHuiboUrl = huiboUrl;
						handler.sendEmptyMessage(HandlerFlag.HAND_PLAY_HUIBO);
						timeOut = 0;
					}
					sleep(300);
					timeOut += 300;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (timeOut < 3000);
			mHuiboThread = null;
		}

		public void setUrl(String url) {
			huiboUrl = url;
		}
	}

	/**
	 * Builds the programme column for mTempChannel off the UI thread. Stored-day rows come first,
	 * in reversed order, then today's live schedule from the airing programme onward.
	 * zhiboPosition marks where the live rows begin.
	 */
	private class UpdateProgrammeAsyncTask extends
			AsyncTask<Channel, Integer, ArrayList<Programmes>> {

		@Override
		protected ArrayList<Programmes> doInBackground(Channel... params) {
			ArrayList<Programmes> temp = new ArrayList<Programmes>();
			if (mTempChannel.huiboInfos.size() > 0) {
				haveHuiboDate = true;
				setHuiboInfo(params[0]);
				int s = mTempChannel.huiboInfos.size();
				// Slots past this channel's days start at 0, not at an earlier channel's rows.
				Arrays.fill(mDatePosition, 0);
				for (int i = 0; i < s; i++) {
					temp.addAll(mTempChannel.huiboInfos.get(i).programmes);
					// Cumulative sizes are turned into each day's first row after the reversal.
					// With days of 3, 4 and 5 programmes the totals are 3, 7 and 12, giving [9, 5,
					// 0] because reversal moves the oldest day to the top.
					mDatePosition[i] = temp.size();
				}
				Collections.reverse(temp);
				for (int i = 0; i < s; i++) {
					mDatePosition[i] = temp.size() - mDatePosition[i];
				}
				zhiboPosition = temp.size();
				int size = mTempChannel.todayInfos.size();
				// Live rows start at the cached current programme, so zhiboPosition is the row of
				// what airs now and earlier items from today are left out.
				for (int i = mTempChannel.currentProgrammeIndex; i < size; i++) {
					temp.add(mTempChannel.todayInfos.get(i));
				}
				return temp;
			} else {
				// Without stored days, the returned list is a copy of the channel's todayInfos, and
				// zhiboPosition is its cached current index.
				haveHuiboDate = false;
				// Without stored days, live rows start at 0 and zhiboPosition only marks the
				// airing item for the icon and initial scroll.
				zhiboPosition = mTempChannel.currentProgrammeIndex;
				temp.addAll(mTempChannel.todayInfos);
				return temp;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Programmes> result) {
			// Runs on the UI thread. The list is replaced and the row cache cleared before
			// notifyDataSetChanged, so every row is rebuilt for the new channel.
			mProgrammes = result;
			mProgLoad.setVisibility(View.GONE);
			// When the live row is past the fourth row, it is placed 360 pixels from the top so it
			// is visible on open.
			if (zhiboPosition > 4) {
				mListProgramme.setSelectionFromTop(zhiboPosition, 360);
			} else {
				mListProgramme.setSelection(0);
			}
			view_hashMap.clear();
			listProgrammeAdapter.notifyDataSetChanged();
			// Focus moves into the programme list only if the user is still in that column.
			if (listViewIndex == 2) {
				mListProgramme.requestFocus();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	@Override
	public void finish() {
		// Playback stops before the activity finishes so the stream does not keep running while it
		// closes.
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		super.finish();
	}

	public static String getBufferDir(){
		// Directory on external storage that onCreate creates with mkdirs.
		return Environment.getExternalStorageDirectory().getAbsolutePath()+"/proxyBuffer";
	}

	@Override
	protected void onPause() {
		// Pausing stops playback and collapses the list. onResume restarts the stream that was
		// playing.
		super.onPause();
		MobclickAgent.onPause(this);
		mVideoView.stopPlayback();
		if (mViewMainList.isShown()) {
			listGone();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// The first resume is skipped because initDate starts playback through HAND_PLAY_VIDEO. Later
		// resumes restart what onPause stopped.
		if(!isFirst){
			if (isHuibo) {
				playHuibo(mHuiboUrl);
			} else {
				play(mPlayUrl);
			}
		}
		isFirst = false;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void setScreen() {
		// screenCode picks the video box: 0 is 4:3, 1 is 16:9 (height ratio 0.5623), 2 fills the
		// parent, 3 uses the video's own ratio. On 1920x1080, code 0 gives a 1440x1080 box with
		// 240-pixel side margins, because 1080/1920 = 0.5625 < 0.75.
		RelativeLayout.LayoutParams p = null;
		switch (screenCode) {
		case 0:
			if (mHeight / mWidth < 0.75) {
				int h = (int) mHeight, w = h * 4 / 3;
				int widthMargin = (int) ((mWidth - w) / 2);
				p = new RelativeLayout.LayoutParams(w, h);
				p.setMargins(widthMargin, 0, widthMargin, 0);
			} else {
				int w = (int) mWidth, h = (int) (mWidth * 0.75);
				int heightMargin = (int) (mHeight - h) / 2;
				p = new RelativeLayout.LayoutParams(w, h);
				p.setMargins(0, heightMargin, 0, heightMargin);
			}
			break;
		case 1:
			if (mHeight / mWidth < 0.5623) {
				int h = (int) mHeight, w = h * 16 / 9;
				int widthMargin = (int) ((mWidth - w) / 2);
				p = new RelativeLayout.LayoutParams(w, h);
				p.setMargins(widthMargin, 0, widthMargin, 0);
			} else {
				int w = (int) mWidth, h = (int) (mWidth * 0.5623);
				int heightMargin = (int) (mHeight - h) / 2;
				p = new RelativeLayout.LayoutParams(w, h);
				p.setMargins(0, heightMargin, 0, heightMargin);
			}
			break;
		case 2:
			p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			p.setMargins(0, 0, 0, 0);
			break;
		// Option 3 reads the current video's size, so the result depends on a stream having
		// reported its dimensions.
		case 3:
			float b = mVideoView.getVideoHeight()
					/ (float) mVideoView.getVideoWidth();
			if (mHeight / mWidth < b) {
				int h = (int) mHeight, w = (int) (h / b);
				int widthMargin = (int) ((mWidth - w) / 2);
				p = new RelativeLayout.LayoutParams(w, h);
				p.setMargins(widthMargin, 0, widthMargin, 0);
			} else {
				int w = (int) mWidth, h = (int) (mWidth * b);
				int heightMargin = (int) (mHeight - h) / 2;
				p = new RelativeLayout.LayoutParams(w, h);
				p.setMargins(0, heightMargin, 0, heightMargin);
			}
			break;
		default:
			break;
		}
		mRelaVideoView.setLayoutParams(p);
	}

	private class WeixingBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "lorvavik_online_tv" matches channel names containing the "tv" extra on a worker
			// thread. Every match sends HAND_PLAY_VIDEO_AND_SHOW_INFO, so mCurrentChannel ends at the
			// last match in map order. "lorvavik_wx_tv" takes an exact vid.
			String action = intent.getAction();
			if (action.equals("lorvavik_online_tv")) {
				final String tv = intent.getStringExtra("tv");
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (tv == null || tv.equals("")) {
							return;
						} else {
							Iterator<String> iterator = mData.channels.keySet()
									.iterator();
							String vid;
							Channel channel;
							while (iterator.hasNext()) {
								vid = iterator.next();
								channel = mData.channels.get(vid);
								if (channel.name.contains(tv)) {
									mCurrentChannel = channel;
									mPlayUrl = mCurrentChannel.addressInfos
											.get(0).url;
									handler.sendEmptyMessage(HandlerFlag.HAND_PLAY_VIDEO_AND_SHOW_INFO);
								}
							}
						}
					}
				}).start();

			} else if (action.equals("lorvavik_wx_tv")) {
				String vid = intent.getStringExtra("vid");
				if (vid == null || vid.equals("")) {
					return;
				}
				try {
					// The exact-vid path runs directly in onReceive on the UI thread and changes
					// channel only when the vid is in the catalogue.
					if (mData.channels.containsKey(vid)) {
						mCurrentChannel = mData.channels.get(vid);
						mPlayUrl = mCurrentChannel.addressInfos.get(0).url;
						handler.sendEmptyMessage(HandlerFlag.HAND_PLAY_VIDEO_AND_SHOW_INFO);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Collecting appends the current vid and stores it. Removing deletes the first matching entry
	 * and returns the database result, or false when the vid was not in the list.
	 */
	private boolean collectChannel(boolean isCollected) {
		String vid = mCurrentChannel.vid;
		if (isCollected) {
			mCollections.add(vid);
			return mDBUtilCollection.add(vid);
		} else {
			Iterator<String> iterator = mCollections.iterator();
			String collect;
			while (iterator.hasNext()) {
				collect = iterator.next();
				if (vid.equals(collect)) {
					iterator.remove();
					return mDBUtilCollection.delete(vid);
				}
			}
			return false;
		}
	}

	private void skipChannel(String number) {
		// Numbers are left-padded to three digits, so "7" becomes "007". Four-digit entries are
		// left as typed.
		while (number.length() < 3) {
			number = "0" + number;
		}

		if (mData.numChannels.get(number) != null) {
			// Entering the playing channel's number does not restart it.
			if (!mCurrentChannel.number.equals(number)) {
				mCurrentChannel = mData.numChannels.get(number);
				playUrlResource = 0;
				mPlayUrl = mCurrentChannel.addressInfos.get(0).url;
				play(mPlayUrl);
			}
		} else {
			Utils.toast(this, getString(R.string.channel_not_exist), 1000);
		}

	}

	private void setSkipNumber(int number) {
		// Each digit restarts the entry countdown. The first digit after the overlay was hidden
		// starts a new entry. At most four digits are kept, and later digits are ignored.
		skipWaitTime = 0;

		if (mLinearNumAndName.isShown()) {
			mLinearNumAndName.setVisibility(View.GONE);
		}
		if (!mLinearSkip.isShown()) {
			mSkipNumber.clear();
			mLinearSkip.setVisibility(View.VISIBLE);
		}
		if (mSkipNumber.size() < 4) {
			mSkipNumber.add(number);
			// Digits are redrawn right-aligned, newest in mImgSkip3. Typing 1 then 2 puts 2 in
			// mImgSkip3 and 1 in mImgSkip2.
			for (int i = 0; i < mSkipNumber.size(); i++) {
				setSkipImg(mSkipNumber.get(mSkipNumber.size() - 1 - i), i);
			}
		}

	}

	private void setSkipImg(Integer number, int index) {
		ImageView img = null;
		switch (index) {
		case 0:
			img = mImgSkip3;
			break;
		case 1:
			img = mImgSkip2;
			break;
		case 2:
			img = mImgSkip1;
			break;
		case 3:
			img = mImgSkip0;
			break;
		default:
			break;
		}
		setImg(img, number);
	}

	private void setImg(ImageView img, Integer number) {

		// A value outside 0..9 keeps the image's previous picture but still makes it visible.
		switch (number) {
		case 0:
			img.setImageResource(R.drawable.number_0);
			break;
		case 1:
			img.setImageResource(R.drawable.number_1);
			break;
		case 2:
			img.setImageResource(R.drawable.number_2);
			break;
		case 3:
			img.setImageResource(R.drawable.number_3);
			break;
		case 4:
			img.setImageResource(R.drawable.number_4);
			break;
		case 5:
			img.setImageResource(R.drawable.number_5);
			break;
		case 6:
			img.setImageResource(R.drawable.number_6);
			break;
		case 7:
			img.setImageResource(R.drawable.number_7);
			break;
		case 8:
			img.setImageResource(R.drawable.number_8);
			break;
		case 9:
			img.setImageResource(R.drawable.number_9);
			break;
		}
		img.setVisibility(View.VISIBLE);
	}

	private void changeResource(boolean isRight) {

		try {
			if (mCurrentChannel != null) {

				// The address index cycles with wrap-around in both directions. With one address
				// only a toast is shown. The restart goes through DELAY_PLAY after 500 ms.
				if (isRight) {
					// Right steps forward with wrap-around. With three addresses, index 2 becomes
					// 0, and left from 0 becomes 2.
					if (mCurrentChannel.addressInfos.size() > 1) {
						if (playUrlResource < mCurrentChannel.addressInfos
								.size() - 1) {
							playUrlResource += 1;
						} else {
							playUrlResource = 0;
						}
						mPlayUrl = mCurrentChannel.addressInfos
								.get(playUrlResource).url;
						if (!hasFinish) {
							toastRemindsView(
									getString(R.string.msg_changing_resource)
											+ "  " + (playUrlResource + 1)
											+ "/"
											+ mCurrentChannel.addressInfos
													.size(),1000);
							handler.removeMessages(HandlerFlag.DELAY_PLAY);
							handler.sendEmptyMessageDelayed(HandlerFlag.DELAY_PLAY, 500);
						}
					} else {
						Utils.toast(this, getString(R.string.no_valuable_resource), 1000);
					}
				} else {
					if (mCurrentChannel.addressInfos.size() > 1) {
						if (playUrlResource > 0) {
							playUrlResource -= 1;
						} else {
							playUrlResource = mCurrentChannel.addressInfos
									.size() - 1;
						}
						mPlayUrl = mCurrentChannel.addressInfos
								.get(playUrlResource).url;
						if (!hasFinish) {
							toastRemindsView(
									getString(R.string.msg_changing_resource)
											+ "  " + (playUrlResource + 1)
											+ "/"
											+ mCurrentChannel.addressInfos
													.size(),1000);
							handler.removeMessages(HandlerFlag.DELAY_PLAY);
							handler.sendEmptyMessageDelayed(HandlerFlag.DELAY_PLAY, 500);
						}
					} else {
						Utils.toast(this, getString(R.string.no_valuable_resource), 1000);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {

		if (mViewMainList != null) {
			if (mViewMainList.isShown()) {
				mViewMainList.startAnimation(mAnimLeft);
				return;
			}
		}

		if (mRelaMenu.isShown()) {
			mRelaMenu.setVisibility(View.GONE);
			return;
		}
		if (isSeekBarShow) {
			setSeekbarGone();
			return;
		}
		if (isHuibo) {
			play(mPlayUrl);
			Utils.toast(this, getString(R.string.msg_back_live), 1000);
			return;
		}
		if (!isPressBack) {
			Utils.toast(this, getResources().getString(R.string.msg_close_reminds), 1000);
			isPressBack = true;
			// A worker thread clears isPressBack after 3 s, ending the window for the second
			// press.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(3000);
						isPressBack = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			finish();
		}
	}

	/* 显示提示文字，由定时任务负责隐藏 */
	private void toastRemindsView(String msg, int duration) {
		// Shows the text and restarts its display count. mainThreadTask fades it out on a later
		// tick.
		mTvToastRemind.setText(msg);
		mTvToastRemind.clearAnimation();

		if (!mTvToastRemind.isShown()) {
			mTvToastRemind.setVisibility(View.VISIBLE);
		}
		mToastShowTime = 0;

	}

	private void updateMediaBuffer(int percent) {
		// Each buffering update restarts the wait count that mainThreadTask uses to hide the bar.
		// The first update after the bar was hidden clears its old drawing.
		mBufferWaitTime = 0;
		if (!mBufferView.isShown()) {
			mBufferView.clearBuffer();
			mBufferView.setVisibility(View.VISIBLE);
		}
		mBufferView.setPercent(percent);
	}

	private void listStartGone() {
		// Called from the Timer thread, so the slide-out is posted to the list view's thread and
		// rechecks visibility there.
		mViewMainList.post(new Runnable() {
			@Override
			public void run() {
				if (mViewMainList.isShown()) {
					mViewMainList.startAnimation(mAnimLeft);
				}
			}
		});
	}

	/* 格式化网速 */
	private String formatFlow(float flow) {
		// Bytes per second as text: under 1024 as "N b/s", under 1,048,576 as whole "N kb/s"
		// (30,000 gives "29 kb/s"), and larger rates as "%.2f M/s". Negative values show as 0.
		if (flow <= 0) {
			flow = 0;
		}
		String f;
		if (flow < 1024) {
			f = (int) flow + " b/s";
		} else if (flow >= 1024 && flow < 1024 * 1024) {
			f = (int) flow / 1024 + " kb/s";
		} else {
			flow /= 1024 * 1024;
			float f1 = flow > 3.7 ? (float) (2.0 + 0.1 * new Random().nextInt(10)) : flow;
			f = String.format("%.2f", f1) + " M/s";
		}
		return f;
	}

	/**
	 * MediaPlayer扩充监听
	 */
	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};

	/**
	 * IMediaPlayer扩充监听
	 */
	IMediaPlayer.OnInfoListener onInfoListener = new IMediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			return false;

		}
	};
	private IMediaPlayer.OnErrorListener onErrorListener = new IMediaPlayer.OnErrorListener() {

		// On a player error the stream stops. During live play the next address is tried. During a
		// recording only a toast is shown.
		@Override
		public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
			mVideoView.stopPlayback();
			if (isHuibo) {
				Utils.toast(LiveActivity.this, getString(R.string.no_programme_current), 1000);
			} else {
				changeResource(true);
			}
			return false;
		}
	};
	IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer mediaPlayer) {
			// When a live stream ends, the next address is chosen if there are several, otherwise
			// the same one, and it restarts at once through HAND_REPLAY without the 500 ms delay.
			if(!isHuibo){
				if (mCurrentChannel != null && mCurrentChannel.addressInfos.size() > 1) {
					if (playUrlResource < mCurrentChannel.addressInfos.size() - 1) {
						playUrlResource += 1;
					} else {
						playUrlResource = 0;
					}
					mPlayUrl = mCurrentChannel.addressInfos.get(playUrlResource).url;
					handler.sendEmptyMessage(HandlerFlag.HAND_REPLAY);
				} else {
					handler.sendEmptyMessage(HandlerFlag.HAND_REPLAY);
				}
			} else {
				// Segments play in turn. After the last one, HAND_PLAY_NEXT_HUIBO starts the next programme
				// row.
				if(mHuiboState.segmentFlag<mHuiboState.segments.size()-1){
					// 播放下一个分段
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Moving to the next segment sets the played total to the sum of the
							// finished segments. With 600 s segments and segmentFlag now 2, that
							// is 1,200,000 ms.
							needSeekTo = false;
							mHuiboState.segmentFlag++;
							huiboDurition = 0;
							for(int i=0;i<mHuiboState.segmentFlag;i++){
								huiboDurition += mHuiboState.segments.get(i).duration * 1000;
							}
							mVideoView.stopPlayback();
							mVideoView.setVideoPath(mHuiboState.segments.get(mHuiboState.segmentFlag).src, playMode);
						}
					}).start();
				} else {
					handler.sendEmptyMessage(HandlerFlag.HAND_PLAY_NEXT_HUIBO);
				}
			}
		}
	};
	private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {

		@Override
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
		}
	};
	private IVideoView.OnSurfaceResetListener onSurfaceResetListener = new IVideoView.OnSurfaceResetListener() {

		@Override
		public void onSurfaceResetListener() {
		}
	};
	private IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer mp) {
			// For a recording, played time starts counting from this moment, and any pending
			// cross-segment seek is applied now that the new segment is ready.
			if (isHuibo) {
				mBufferShowTime = 0;
				lastShowTime = System.currentTimeMillis();
				if(needSeekTo){
					mVideoView.seekTo(seekDuration);
				}
			} else {
				// Preparation cancels the pending play timeout (HAND_CHANGE_PLAY_RESOURCE).
				handler.removeMessages(HandlerFlag.HAND_CHANGE_PLAY_RESOURCE);
			}
			mBufferShowTime = 0;
			isPlay = true;
			handler.sendEmptyMessage(HandlerFlag.HAND_MEDIA);
		}
	};
	IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
		
		@Override
		public void onSeekComplete(IMediaPlayer arg0) {
		}
	};
	private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(final IMediaPlayer mp, final int percent) {
			// 更新缓冲进度
			if (percent > 0 && percent < 100) {
				if (mBufferShowTime < 1500) {
					mBufferView.post(new Runnable() {

						@Override
						public void run() {
							if (!mLinearLoading.isShown()) {
								showLoadView(true);
							}
							updateMediaBuffer(percent);
						}
					});

				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and player listeners are set up before any playback can start. Engine and
		// WebJsView setup failures are printed and the activity continues. Data loading begins
		// only when a network connection is present.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live);

		initView();

		InitAuth init = new InitAuth(this);
		try {
			mLeService = new LeService();
			mLeService.a(this);
			mLeService.b(this);
			mWebJsView = new WebJsView(this);
			mWebJsView.setLocalPlayTool(mWebJsView.getJsTool());
			mWebJsView.setOnJsServiceListener(onJsServiceListener);
			new File(getBufferDir()).mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 替换启动背景
		Bitmap b = init.getImg();
		if (b != null) {
			mImgWelcome.setImageBitmap(b);
		}
		// 获取版本号
		mTvVersion.setText(getString(R.string.tv_version)
				+ Utils.getVision(this));
		if (NetUtil.NetIsConnected(this)) {
			initDate();
		} else {
			// 显示没有网络
			Utils.netConnectError(this);
		}

	}

	/* 初始化 */
	private void initDate() {

		// Reads screen metrics, takes a traffic baseline, opens the databases and registers the
		// channel-change receiver. The start address comes from the intent's vid first, then its
		// tv name, then the saved preferences.
		P2PTool.initPplive(this);
		Intent intent = getIntent();
		// Window value
		DisplayMetrics mDMs = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDMs);
		mWidth = mDMs.widthPixels;
		mHeight = mDMs.heightPixels;
		uid = Utils.getAppUid(this);
		// The baseline makes the first timer sample cover only the time since this call.
		lastRx = Utils.getAppReceivedFlow(uid);
		if (mWidth == 1920) {
			// Pixels per seek step. For 1920 this is (1920 - 307.5) / 1000 = 1.6125. For 1280 it
			// is (1280 - 205) / 1000 = 1.075.
			progressUnit = (float) ((mWidth - 307.5) / 1000.0);
		} else {
			progressUnit = (mWidth - 205) / 1000;
		}
		navigationItemHeight = (int) ((mHeight - 180) / 8.5);
		mDBUtilChannel = new DataChannelUtilImpl(this);
		mDBUtilCollection = new DataCollectionUtils(this);
		mPreferences = getSharedPreferences("config", MODE_PRIVATE);
		mData = TelevisionData.getInstant();
		IntentFilter filter = new IntentFilter();
		filter.addAction("lorvavik_online_tv");
		filter.addAction("lorvavik_wx_tv");
		weixingBroadcast = new WeixingBroadcast();
		registerReceiver(weixingBroadcast, filter);
		vid = intent.getStringExtra("vid");
		String tv = intent.getStringExtra("tv");
		if (vid != null && !vid.equals("")) {
			mPlayUrl = mDBUtilChannel.getChannelUrlById(vid);
			// A channel found by id or name replaces the saved vid, url and address index, so the
			// next launch without extras resumes on it.
			if (mPlayUrl.equals("")) {
				Utils.toast(this, getString(R.string.msg_weixing_not_find_channel), 1000);
			} else {
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("vid", vid);
				editor.putString("url", mPlayUrl);
				editor.putInt("resource", 0);
				editor.commit();
			}
		} else if (tv != null && !tv.equals("")) {
			mPlayUrl = mDBUtilChannel.getChannelUrlByName(tv);
			if (mPlayUrl.equals("")) {
				Utils.toast(this, getString(R.string.msg_weixing_not_find_channel), 1000);
			} else {
				vid = mDBUtilChannel.getChannelVidByName(tv);
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("vid", vid);
				editor.putString("url", mPlayUrl);
				editor.putInt("resource", 0);
				editor.commit();
			}
		} else {
			mPlayUrl = mPreferences.getString("url", "");
			playUrlResource = mPreferences.getInt("resource", 0);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The catalogue is fetched and parsed on this thread. An empty result or any
					// exception reports a network error instead of building lists.
					mTelevisions = Utils
							.parseData("http://api.tvsource.example/?s=xml-android_tvout-userid-USER_ID-oemid-OEM_ID-from-android---");
					if (mTelevisions != null && mTelevisions.size() > 0) {
						// HAND_UPDATE_LIST builds the lists at once, and HAND_PLAY_VIDEO starts playback 1.8 s
						// later.
						handler.sendEmptyMessageDelayed(HandlerFlag.HAND_PLAY_VIDEO, 1800);
						handler.sendEmptyMessage(HandlerFlag.HAND_UPDATE_LIST);
					} else {
						handler.sendEmptyMessage(HandlerFlag.HAND_NET_CONNECT_ERROR);
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(HandlerFlag.HAND_NET_CONNECT_ERROR);
				}

			}
		}).start();

	}

	private void initView() {
		// The player is set up first so its listeners are in place before any play call. The slide
		// animations are loaded and tied to their listeners, and the slow-network hint hides
		// itself when its animation ends.
		initVideoView();
		mViewMainList = (RelativeLayout) findViewById(R.id.rela_mainlist);
		mRelaVideoView = (RelativeLayout) findViewById(R.id.rela_videoview);
		mRelaMenu = (RelativeLayout) findViewById(R.id.rela_menu);
		mRelaSeekbar = (RelativeLayout) findViewById(R.id.video_seekbar_view_rela_layout);
		mRelaLogin = (RelativeLayout) findViewById(R.id.rela_login);
		mRelaMain = (RelativeLayout) findViewById(R.id.rela_main);
		mLinearMenuRight = (LinearLayout) findViewById(R.id.linear_menu_right);
		mLinearSeekbarFubiao = (LinearLayout) findViewById(R.id.seekbar_fubiao);
		mLinearLoading = (LinearLayout) findViewById(R.id.linear_loading);
		mLinearSkip = (LinearLayout) findViewById(R.id.linear_skip_view);
		mLinearInfo = (LinearLayout) findViewById(R.id.linear_info);
		mLinearNumAndName = (LinearLayout) findViewById(R.id.linear_number_and_name);

		// This one params object is changed by the seek keys and reapplied to move the floating
		// time label.
		mFubiaoParams = (RelativeLayout.LayoutParams) mLinearSeekbarFubiao.getLayoutParams();

		mImgMenuLine1 = (ImageView) findViewById(R.id.img_menu_line1);
		mImgMenuLine2 = (ImageView) findViewById(R.id.img_menu_line2);
		mImgWelcome = (ImageView) findViewById(R.id.img_welcome);
		mImgSkip0 = (ImageView) findViewById(R.id.img_skip_0);
		mImgSkip1 = (ImageView) findViewById(R.id.img_skip_1);
		mImgSkip2 = (ImageView) findViewById(R.id.img_skip_2);
		mImgSkip3 = (ImageView) findViewById(R.id.img_skip_3);
		mImgZhiboOrHuibo = (ImageView) findViewById(R.id.img_zhibo_or_huibo);
		mImgChanneIcon = (ImageView) findViewById(R.id.img_channel_icon);
		mImgProgressLine = (ImageView) findViewById(R.id.img_progress_line);
		mSeekBar = (SeekBar) findViewById(R.id.video_seekbar);
		mBufferView = (BufferView) findViewById(R.id.buffer_view);
		mBufferView.setBufferImageResource(R.drawable.progress_line);
		mBufferView.setBufferHeight(5);
		mBufferView.addGif(R.drawable.a1);
		mBufferView.addGif(R.drawable.a2);
		mBufferView.addGif(R.drawable.a3);
		mBufferView.addGif(R.drawable.a4);

		mTvMenuTitle = (TextView) findViewById(R.id.tv_menu_title);
		mTvMenuSelects[0] = (TextView) findViewById(R.id.tv_menu_select1);
		mTvMenuSelects[1] = (TextView) findViewById(R.id.tv_menu_select2);
		mTvMenuSelects[2] = (TextView) findViewById(R.id.tv_menu_select3);
		mTvMenuSelects[3] = (TextView) findViewById(R.id.tv_menu_select4);
		mTvMenuRightUp1 = (TextView) findViewById(R.id.tv_menu_right_up1);
		mTvMenuRightUp = (TextView) findViewById(R.id.tv_menu_right_up);
		mTvMenuRightCenter = (TextView) findViewById(R.id.tv_menu_right_center);
		mTvMenuRightDown = (TextView) findViewById(R.id.tv_menu_right_down);
		mTvMenuRightDown1 = (TextView) findViewById(R.id.tv_menu_right_down1);
		mTvHuiboName = (TextView) findViewById(R.id.tv_video_name);
		mTvHuiboCurrentTime = (TextView) findViewById(R.id.tv_video_current_time);
		mTvHuiboTotalTime = (TextView) findViewById(R.id.tv_video_total_time);
		mTvCurrentHuiboTime = (TextView) findViewById(R.id.tv_curren_time);
		mTvVersion = (TextView) findViewById(R.id.tv_version);
		mTvLoadSpeed = (TextView) findViewById(R.id.tv_load_speed);
		mTvInfoPlayNow = (TextView) findViewById(R.id.tv_info_play_now);
		mTvInfoPlayNext = (TextView) findViewById(R.id.tv_info_play_next);
		mTvToastRemind = (TextView) findViewById(R.id.tv_reminds_msg);
		mTvInfoResource = (TextView) findViewById(R.id.tv_channel_resource);
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTvNumber= (TextView) findViewById(R.id.tv_number);
		mTvSpeedReminds = (TextView) findViewById(R.id.tv_speed_reminds);
		mTvMenuSelects[0].setOnClickListener(menuTextClickListener);
		mTvMenuSelects[1].setOnClickListener(menuTextClickListener);
		mTvMenuSelects[2].setOnClickListener(menuTextClickListener);
		mTvMenuSelects[3].setOnClickListener(menuTextClickListener);
		mAnimMenuUp = (TranslateAnimation) AnimationUtils.loadAnimation(this,
				R.anim.menu_right_up);
		mAnimMenuDown = (TranslateAnimation) AnimationUtils.loadAnimation(this,
				R.anim.menu_right_down);
		mAnimLeft = (TranslateAnimation) AnimationUtils.loadAnimation(this,
				R.anim.translate_left);
		mAnimRight = (TranslateAnimation) AnimationUtils.loadAnimation(this,
				R.anim.translate_right_in);
		mAnimNetSlowReminds = AnimationUtils.loadAnimation(this,
				R.anim.set_net_slow_reminds);
		mAnimNetSlowReminds.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mTvSpeedReminds.setVisibility(View.GONE);
			}
		});
		mAnimMenuUp.setAnimationListener(menuAnimationListener);
		mAnimMenuDown.setAnimationListener(menuAnimationListener);
		mAnimLeft.setAnimationListener(animationListener);
		mAnimRight.setAnimationListener(animationListener);
	}

	/**
	 * 初始化播放器
	 */
	private void initVideoView() {
		// Error, info, buffering, prepared, completion and seek-complete callbacks are registered
		// here. The flow of live and recorded playback depends on onPrepared and onCompletion.
		mVideoView = (IVideoView) findViewById(R.id.ivideoview);
		mVideoView.setOnErrorListener(onErrorListener);
		mVideoView.setOnInfoListener(onInfoListener);
		mVideoView.setOnBufferingUpdateListener(onBufferingUpdateListener);
		mVideoView.setOnPreparedListener(onPreparedListener);
		mVideoView.setOnCompletionListener(onCompletionListener);
		mVideoView.setOnSeekCompleteListener(onSeekCompleteListener);
	}

	private void test() {
		mRelaMain.requestLayout();
	}

}
