/*
 * Drives one shared MediaPlayer on a VideoView's surface in two modes: a channel mode that rotates
 * through a channel's address list, and a list mode that plays a HuibolistInfo's URLs one after
 * another. In channel mode, Play and setPlay record the chosen index in the database and on the
 * channel, then start a StartMediaPlayerThread, which rebuilds the player and arms a 10-second
 * start timeout. Errors, that timeout and completion all go through playnext back to setPlay. List
 * mode builds its player on a plain thread with its own listener set and reports to MainActivity
 * through setComp, setmPrepared and setmSeekComplete. Both modes update MainActivity's static
 * views through runOnUiThread.
 */
package com.nornevio.player;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import com.nornevio.activity.MainActivity;
import com.nornevio.activity.R;
import com.nornevio.db.DataBaseManger;
import com.nornevio.entity.AddressInfo;
import com.nornevio.entity.Channel;
import com.nornevio.xmlpull.HuibolistInfo;
import com.nornevio.xmlpull.PlayUrlInfo;
import com.nornevio.xmlpull.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 直播与回播的播放控制
 */
@SuppressLint("HandlerLeak")
public class PlayLive {
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Replaced on every start; it is null between a release and the next build, so public users
	 * must null-check it.
	 */
	public MediaPlayer mMediaPlayer = null;
	private List<AddressInfo> addressInfoList;
	/**
	 * Index of the current source in addressInfoList; setPlay wraps it so it stays within
	 * 0..size-1.
	 */
	public int addressIndex = 0;
	private Channel channel;
	/**
	 * Runs the 10-second start-timeout tasks; timerRequestTask holds the pending one so it can be
	 * cancelled.
	 */
	private Timer mTimerRequest = new Timer();// 定时器
	private TimerTask timerRequestTask;
	private StartMediaPlayerThread startThread;
	/**
	 * False after Play so the start thread hides the error text; true after a source switch so the
	 * message set by setPlay stays visible.
	 */
	private boolean first = false;
	/**
	 * Static, so it is shared across instances; set false before each channel-mode build and true
	 * in mPreparedListener.
	 */
	public static boolean PLAY = false;
	/**
	 * True after Play and false after playHuibo; the start timeout only switches sources while it
	 * is true.
	 */
	private boolean iszhibo = true;
	private DataBaseManger db = null;

	/**
	 * True when the channel's stored playid was in range; the start thread then shows the
	 * play_come message once and clears it.
	 */
	private boolean isplayid = false;// 是否定向播放源

	public PlayLive(VideoView videoView, DataBaseManger db) {
		this.surfaceHolder = videoView.getHolder();
		this.db = db;
		// The push-buffers type was required on older Android releases for a MediaPlayer to render
		// onto the holder.
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * A stored playid is reused only if it is a valid index: with 3 addresses, playid 2 gives
	 * index 2, while 5 or -1 gives 0. A non-numeric channel number throws NumberFormatException
	 * before anything is played.
	 */
	public void Play(Channel channel) {
		this.channel = channel;
		this.iszhibo = true;
		MainActivity.mainActivity.iszhibo = true;
		MainActivity.tv_num = Integer.parseInt(channel.getNumber());
		this.addressInfoList = this.channel.getAddressInfoList();
		int playid = channel.getPlayid();
		if (playid >= 0 && playid < addressInfoList.size()) {
			this.addressIndex = playid;
			isplayid = true;
		} else {
			isplayid = false;
			this.addressIndex = 0;
		}

		// Saves the chosen index so the same source can be picked again through playid on the next
		// Play.
		db.upCollect(channel.getVid(), this.addressIndex, false, true);
		channel.setPlayid(this.addressIndex);
		first = false;
		/* 频道切换时写入频道 */
		MainActivity.writeChannel(channel.getName().trim());
		startThread = new StartMediaPlayerThread();
		startThread.start();
	}

	/**
	 * Separate from mTimerRequest; it only runs the 500 ms delayed switch after an error.
	 */
	private Timer mTimerPlay = new Timer();// 定时器
	private TimerTask timerPlayTask;

	// dir: -1 上一个源, 1 下一个源, 2 出错后换源(延时), 3 播放结束重播当前源
	private void playnext(int dir) {
		// Both pending tasks are cancelled first, so a stale timeout or an earlier delayed switch
		// cannot fire after this switch.
		if (timerRequestTask != null) {
			timerRequestTask.cancel();
			timerRequestTask = null;
		}
		if (timerPlayTask != null) {
			timerPlayTask.cancel();
			timerPlayTask = null;
		}
		if (dir == -1 || dir == 1 || dir == 3) {
			setPlay(dir);
		} else {
			// Only dir 2 is delayed, and setPlay then runs on mTimerPlay's thread rather than the
			// caller's.
			timerPlayTask = new TimerTask() {
				@Override
				public void run() {
					setPlay(dir);
				}
			};
			mTimerPlay.schedule(timerPlayTask, 500);
		}

	}

	/**
	 * Wraps in both directions: with 3 sources, index 0 and dir -1 gives 2, and index 2 with dir 1
	 * or 2 gives 0. dir 3 keeps the index and resets it to 0 only if it is out of range.
	 */
	private void setPlay(final int dir) {
		if (dir == -1) {
			addressIndex--;
			if (addressIndex < 0) {
				addressIndex = addressInfoList.size() - 1;
			}
		}
		if (dir == 1 || dir == 2) {
			addressIndex++;
			if (addressIndex > addressInfoList.size() - 1) {
				addressIndex = 0;
			}
		}
		if ((dir == 3) && addressIndex > addressInfoList.size() - 1) {
			addressIndex = 0;
		}

		db.upCollect(channel.getVid(), addressIndex, false, true);
		channel.setPlayid(addressIndex);
		MainActivity.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String mess;
				// The message distinguishes an automatic switch after failure from a manual one,
				// and first = true below keeps it on screen.
				if (dir == 2) {
					mess = MainActivity.source_error;
				} else {
					mess = MainActivity.source_hand;
				}
				MainActivity.loadingTextView.setText(channel.getName() + (addressIndex + 1) + "/" + addressInfoList.size());
				MainActivity.channePlayTextViewhit.setText(MainActivity.hit_s + (addressIndex + 1) + "/" + addressInfoList.size() + MainActivity.hit_e);
				MainActivity.errorTextView.setText(mess);
				MainActivity.errorTextView.setVisibility(View.VISIBLE);
				MainActivity.numberTextView.setVisibility(View.VISIBLE);
				MainActivity.loadingLinearLayout.setVisibility(View.VISIBLE);// 加载条可见
				MainActivity.videoBackRelativeLayout.setVisibility(View.GONE);
			}
		});
		first = true;
		startThread = new StartMediaPlayerThread();
		startThread.start();
	}

	private OnErrorListener mErrorListener = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {

			playnext(2);
			// Handled here: false would also fire completion, which replays the failing source.
			return true;
		}
	};

	/**
	 * Expects "HH:mm" text and reads characters 0-1 and 3-4; "08:30" gives today at 08:30, with
	 * seconds and milliseconds kept from the current time. Input shorter than 5 characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public long getInMillis(String HH_mm) {
		String HH = HH_mm.substring(0, 2);
		String mm = HH_mm.substring(3, 5);
		Calendar tempCalendar = Calendar.getInstance();
		tempCalendar.clear(Calendar.HOUR_OF_DAY); // 将小时至0
		tempCalendar.clear(Calendar.MINUTE); // 将分钟至0
		tempCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(HH)); // 将小时设置为给定小时
		tempCalendar.set(Calendar.MINUTE, Integer.parseInt(mm)); // 将分钟设置为给定分钟
		return tempCalendar.getTimeInMillis(); // 返回该时间的毫秒数
	}

	/**
	 * A new thread is made for every start, and the body holds the PlayLive lock while it runs.
	 */
	public class StartMediaPlayerThread extends Thread {

		@Override
		public void run() {
			// One start at a time: a quick channel change or timer switch waits for the
			// previous start to finish with the shared player.
			synchronized (PlayLive.this) {
				try {
					MainActivity.mainActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							MainActivity.loadingTextView.setText(channel.getName() + (addressIndex + 1) + "/" + addressInfoList.size());
							MainActivity.numberTextView.setText(channel.getNumber());
							MainActivity.numberTextView.setVisibility(View.VISIBLE);
							MainActivity.loadingLinearLayout.setVisibility(View.VISIBLE);// 加载条可见
							if (addressInfoList.size() > 1 && isplayid) {
								MainActivity.errorTextView.setText(MainActivity.mainActivity.getString(R.string.play_come));
								MainActivity.errorTextView.setVisibility(View.VISIBLE);
							} else {
								if (!first) {
									MainActivity.errorTextView.setVisibility(View.INVISIBLE); // 错误信息不可见
								}
							}
							isplayid = false;
							MainActivity.videoBackRelativeLayout.setVisibility(View.GONE);
							MainActivity.buffingLinearLayout.setVisibility(View.INVISIBLE); // 缓冲条不可见
						}
					});
					// Cleared before the old player is released so the timeout armed below
					// measures only this build.
					PLAY = false;
					// The previous player is stopped and released before a new one takes the
					// surface.
					if (PlayLive.this.mMediaPlayer != null) {
						PlayLive.this.mMediaPlayer.stop();
						PlayLive.this.mMediaPlayer.release();
						PlayLive.this.mMediaPlayer = null;
					}
					PlayLive.this.mMediaPlayer = new MediaPlayer();
					PlayLive.this.mMediaPlayer.setDisplay(surfaceHolder);
					PlayLive.this.mMediaPlayer.setOnPreparedListener(mPreparedListener);
					PlayLive.this.mMediaPlayer.setOnErrorListener(mErrorListener);
					PlayLive.this.mMediaPlayer.setOnCompletionListener(mCompletionListener);

					// A null URL skips the build and goes straight to the delayed switch.
					String uri = addressInfoList.get(addressIndex).getUrl();
					if (uri != null) {
						Util.printMsg("playmvActivity", "直播------开始播放视频URL", uri);
						Uri mUri = Uri.parse(uri);
						PlayLive.this.mMediaPlayer.setDataSource(MainActivity.mainActivity, mUri);
						// prepareAsync returns at once; playback begins later in
						// mPreparedListener, which is why the timeout is needed.
						PlayLive.this.mMediaPlayer.prepareAsync();
						PlayLive.this.mMediaPlayer.setScreenOnWhilePlaying(true);
						PlayLive.this.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						// Drops any earlier timeout so only one is pending per build.
						if (timerRequestTask != null) {
							timerRequestTask.cancel();
							timerRequestTask = null;
						}
						// 10秒内未开始播放则切换到下一个源
						timerRequestTask = new TimerTask() {
							@Override
							public void run() {
								if (!PLAY && iszhibo) {
									playnext(2);
								}
							}
						};
						// PLAY is reset to false before the new player is built and only set true in
						// onPrepared, so if preparing takes longer than 10000 ms this moves on to the
						// next source, unless catch-up has started meanwhile.
						mTimerRequest.schedule(timerRequestTask, 10000);
					} else {
						playnext(2);
					}
				} catch (Exception e) {
					// Any exception from the build, such as a bad data source, moves on to the
					// next source after 500 ms.
					e.printStackTrace();
					playnext(2);
				}
			}
		}
	}

	MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			// Replays the same source when a stream ends, using dir 3, which does not advance the
			// index.
			playnext(3);
		}
	};

	private OnPreparedListener mPreparedListener = new OnPreparedListener() {
		public void onPrepared(MediaPlayer arg0) {
			// Setting PLAY to true after start makes the pending 10-second task do nothing when it
			// fires.
			PlayLive.this.mMediaPlayer.start();

			PLAY = true;
			MainActivity.mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					MainActivity.loadingLinearLayout.setVisibility(View.INVISIBLE);
					MainActivity.numberTextView.setVisibility(View.INVISIBLE);
					MainActivity.errorTextView.setVisibility(View.INVISIBLE);
					MainActivity.videoBackRelativeLayout.setVisibility(View.GONE);
					MainActivity.buffingLinearLayout.setVisibility(View.INVISIBLE);
				}
			});
		}
	};

	/**
	 * A channel with one source ignores manual switching; the same check guards nextAddress.
	 */
	public void preAddress() {
		if (addressInfoList.size() > 1) {
			playnext(-1);
		}
	}

	public void nextAddress() {
		if (addressInfoList.size() > 1) {
			playnext(1);
		}
	}

	public int getAddressIndex() {
		return addressIndex;
	}
	public HuibolistInfo huibolistInfo = null;
	public ArrayList<PlayUrlInfo> playUrlInfo_list = null;
	public int paly_count = 0;
	/**
	 * Clears iszhibo so a pending channel timeout will not switch sources, then plays the first
	 * entry; an empty list throws IndexOutOfBoundsException.
	 */
	public void playHuibo(HuibolistInfo huibolistInfo){
		iszhibo = false;
		this.huibolistInfo = huibolistInfo;
		playUrlInfo_list = huibolistInfo.getPlayUrlInfo_list();
		paly_count = 0;
		MainActivity.mainActivity.iszhibo = false;
		playmv(playUrlInfo_list.get(paly_count).getSrc());
	}
	
	
	public void playmv(final String path) {
		// A null or empty path reports failure through error() without starting a thread.
		if(path == null|| path.equals("")){
			error();
			return;
		}
		try{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						MainActivity.mainActivity.isplay = false;
						MainActivity.mainActivity.isbuf = false;
						Util.printMsg("playmvActivity", "回播------开始播放视频URL", path);
		
						// Unlike the channel path, this build does not take the PlayLive lock.
						stopPlayback();
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setDisplay(surfaceHolder);
						mMediaPlayer.setOnPreparedListener(mPreparedListener1);// 异步准备（用于网络视频）
						mMediaPlayer.setOnErrorListener(mErrorListener1);
						mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener1);
						mMediaPlayer.setOnInfoListener(mInfoListener1);
						mMediaPlayer.setOnCompletionListener(mCompletionListener1);
						mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener1);// 进度条完成
						Uri mUri = Uri.parse(path);
						// The flags isplay and isbuf are cleared before the build; MainActivity is
						// told of readiness through setmPrepared once prepared.
						mMediaPlayer.setDataSource(MainActivity.mainActivity, mUri);
						mMediaPlayer.prepareAsync();
						mMediaPlayer.setScreenOnWhilePlaying(true);
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					} catch (Exception e) {
						error();
					}
				}
			}).start();
		}catch (Exception e) {
			error();
		}
		
	}

	/**
	 * Clears MainActivity's isplay and isbuf flags and releases the player; after this,
	 * mMediaPlayer is null until the next build.
	 */
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			MainActivity.mainActivity.isplay = false;
			MainActivity.mainActivity.isbuf = false;
			mMediaPlayer.pause();
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Reports through setComp(true); a normal end of the list reports setComp(false), so the flag
	 * separates failure from finishing.
	 */
	private void error() {
		Util.printMsg("playmvActivity", "播放出异常了", "error");
		stopPlayback();
		MainActivity.mainActivity.isplay = false;
		MainActivity.mainActivity.isbuf = false;
		MainActivity.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainActivity.mainActivity.setComp(true);
			}
		});
	}

	// 进度条完成
	MediaPlayer.OnSeekCompleteListener mSeekCompleteListener1 = new MediaPlayer.OnSeekCompleteListener() {
		public void onSeekComplete(MediaPlayer mp) {
			Util.printMsg("playmvActivity", "进度条完成", "mSeekCompleteListener1");
			MainActivity.mainActivity.setmSeekComplete();
		}
	};

	// 播放结束
	MediaPlayer.OnCompletionListener mCompletionListener1 = new MediaPlayer.OnCompletionListener() {
		// Advances through the list: with 3 entries, the third completion makes paly_count 3,
		// which equals the size, so setComp(false) ends playback.
		public void onCompletion(MediaPlayer mp) {
			MainActivity.mainActivity.isplay = false;
			MainActivity.mainActivity.isbuf = false;
			paly_count ++;
			if(paly_count < playUrlInfo_list.size()){
				playmv(playUrlInfo_list.get(paly_count).getSrc());
			}else{
				MainActivity.mainActivity.setComp(false);
			}
		}
	};
	// 播放准备
	MediaPlayer.OnPreparedListener mPreparedListener1 = new MediaPlayer.OnPreparedListener() {
		// MainActivity is notified before start, then the loading overlays are hidden on the UI
		// thread.
		public void onPrepared(MediaPlayer arg) {
			MainActivity.mainActivity.setmPrepared();
			mMediaPlayer.start();
			MainActivity.mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					MainActivity.loadingLinearLayout.setVisibility(View.INVISIBLE);
					MainActivity.numberTextView.setVisibility(View.INVISIBLE);
					MainActivity.errorTextView.setVisibility(View.INVISIBLE);
					MainActivity.videoBackRelativeLayout.setVisibility(View.GONE);
					MainActivity.buffingLinearLayout.setVisibility(View.INVISIBLE);
				}
			});
		}
	};
	// 播放出错
	private OnErrorListener mErrorListener1 = new OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Util.printMsg("playmvActivity", "播放出错mErrorListener", "error");
			error();
			return false;
		}
	};
	// 缓冲刷新百分比
	private OnBufferingUpdateListener mBufferingUpdateListener1 = new OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) { // 百分比缓冲处理
			Util.printMsg("playmvActivity", "播放百分比", percent + "");
		}
	};
	// 播放信息
	private OnInfoListener mInfoListener1 = new OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return false;
		}
	};

	/**
	 * The long is cast to int, so positions above Integer.MAX_VALUE milliseconds wrap to wrong
	 * values.
	 */
	public void seekTo(long seek) {
		if (mMediaPlayer != null) {
			mMediaPlayer.seekTo((int) seek);
		}
	}

	/**
	 * start and pause check isPlaying first, so repeated calls do nothing and a null player is
	 * ignored.
	 */
	public void start() {
		if (mMediaPlayer != null) {
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
			}
		}
	}

	public void pause() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		}
	}

}
