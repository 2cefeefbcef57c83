/*
 * Plays a video URL on this surface through an IMediaPlayer made by MediaPlayerFactory. Opening
 * needs both a URL from setVideoPath and a live surface from the holder callback, so both paths
 * call openVideo and whichever arrives second actually opens. Preparation runs asynchronously, and
 * mPreparedListener starts playback and then notifies the outside listener. Listener fields are
 * handed to the player only when it opens, so they must be set before that. The stored play mode
 * is reused whenever the surface or preparation forces a reopen.
 */
package com.lorvavik.live.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvavik.gl.mediaplayer.IMediaPlayer;
import com.lorvavik.gl.mediaplayer.MediaPlayerFactory;
import com.lorvavik.live.tool.MyLog;

/**
 * 视频播放器
 */
public class IVideoView extends SurfaceView {

	IMediaPlayer mMediaPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	private String mUri; // 视频URL
	/**
	 * Read by the no-argument openVideo when a reopen happens.
	 */
	private int mPlayMode = 0; // 播放模式，重新打开视频时沿用
	private Context mContext; // 上下文
	/**
	 * Set on preparation and cleared on each open; pause and stopPlayback leave it unchanged.
	 */
	private boolean isPlaying = false;
	private OnSurfaceResetListener mOnSurfaceResetListener = null;
	public interface OnSurfaceResetListener {
		void onSurfaceResetListener();
	}

	public IVideoView(Context context) {
		super(context);
		initVideoView(context);
	}

	public IVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoView(context);
	}

	public IVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView(context);
	}

	/**
	 * 初始化视频播放器
	 * 
	 * @param ctx
	 */
	public void initVideoView(Context ctx) {
		mContext = ctx;
		// The surface callbacks deliver the holder that openVideo waits for.
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		// Volume keys then adjust the music stream while an Activity hosts the view.
		if (ctx instanceof Activity) {
			((Activity) ctx).setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * 设置视频URL
	 * 
	 * @param path
	 */
	public void setVideoPath(String path) {
		setVideoPath(path, 0);
	}

	/**
	 * 设置视频URL
	 * 
	 * @param path
	 */
	public void setVideoPath(String path, int playMode) {
		// URL and mode are stored first, so a later surfaceCreated can still open if no surface
		// exists yet.
		try {
			mUri = path;
			mPlayMode = playMode;
			System.out.println("p2p path==" + path);
			MyLog.i("setVideoPath:" + mUri);
			openVideo(playMode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止视频播放
	 */
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			try {
				// After release the field is nulled, so control calls do nothing until openVideo
				// creates a new player.
				mMediaPlayer.pause();
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置视频到指定位置播放
	 * 
	 * @param msec
	 */
	public void seekTo(long msec) {
		if (mMediaPlayer != null)
			mMediaPlayer.seekTo((int) msec);
	}

	/**
	 * 开始播放视频
	 */
	public void start() {
		// Checking the player's own state makes repeated start or pause calls no-ops.
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.start();
		}
	}

	/**
	 * 暂停视频播放
	 */
	public void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	/**
	 * 获取视频宽度
	 * 
	 * @return
	 */
	public int getVideoWidth() {
		// -1 signals that no player exists.
		if (mMediaPlayer != null)
			return mMediaPlayer.getVideoWidth();
		else
			return -1;
	}

	/**
	 * 获取视频高度
	 * 
	 * @return
	 */
	public int getVideoHeight() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getVideoHeight();
		else
			return -1;
	}

	/**
	 * 
	 * @return 视频总时长
	 */
	public long getDuration() {

		// Returns 0 with no player, the same value a player at its start can report.
		if (mMediaPlayer != null)
			return mMediaPlayer.getDuration();
		else
			return 0;
	}

	/**
	 * 
	 * @return 当前播放时间
	 */
	public long getCurrentPosition() {
		if (mMediaPlayer != null)
			return mMediaPlayer.getCurrentPosition();
		else
			return 0;
	}


	/**
	 * 创建视频播放器实例，并开始播放视频
	 */
	private void openVideo(int playMode) {
		MyLog.i("**openVideo*");
		// Without a URL or surface nothing happens; the other path retries later.
		if (mUri == null || mSurfaceHolder == null) {
			MyLog.i("null!");
			return;
		}
		// 发出系统命令暂停音乐
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		mContext.sendBroadcast(i);
		try {
			// The previous player is released first, so at most one player is held.
			stopPlayback();
			isPlaying = false;
			mMediaPlayer = MediaPlayerFactory.create(mContext, playMode);
			// Listener fields are read here, so later setOn...Listener calls do not reach this
			// player.
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnErrorListener(mOnErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			mMediaPlayer.setOnInfoListener(mOnInfoListener);

			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
			mMediaPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setDataSource(mUri);
			
			// Playback begins in mPreparedListener once preparation finishes.
			mMediaPlayer.prepareAsync();
		} catch (Exception ex) {
			MyLog.i("open - error!!");
			ex.printStackTrace();
		}
	}

	/**
	 * 监听到播放器状态变化
	 */
	IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
		public void onPrepared(IMediaPlayer mp) {
			// If the player was stopped before preparation finished, the video is reopened in the
			// play mode last given to setVideoPath.
			if (mMediaPlayer == null) {
				IVideoView.this.openVideo();
				return;
			}

			try {
				// If start fails, the video is reopened.
				mMediaPlayer.start();
			} catch (Exception e) {
				IVideoView.this.openVideo();
				e.printStackTrace();
			}
			isPlaying = true;
			
			// The outside listener is told only after the internal start.
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mMediaPlayer);
			}
		}
	};

	/**
	 * 监听SurfaceView状态变化
	 */
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			if (mMediaPlayer != null)
				mMediaPlayer.setDisplay(holder);
		}

		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				try {
					// A surface still being created only needs the display rebound; otherwise the
					// player is rebuilt.
					if (mSurfaceHolder.isCreating()) {
						mMediaPlayer.setDisplay(holder);
					} else {
						// Reopening uses the play mode last given to setVideoPath.
						IVideoView.this.openVideo();
					}
				} catch (Exception e) {
					IVideoView.this.openVideo();
					e.printStackTrace();
				}
			} else {
				IVideoView.this.openVideo();
			}

		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Cleared so that openVideo returns early until a new surface exists; the player is
			// not released here.
			mSurfaceHolder = null;
		}
	};

	/**
	 * Handed to the player at open time.
	 */
	IMediaPlayer.OnCompletionListener mOnCompletionListener;
	IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	/**
	 * 监听视频播放完毕
	 * @param l
	 */
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}
	
	/**
	 * 监听拖动到新位置完成
	 * @param l
	 */
	public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}
	
	IMediaPlayer.OnPreparedListener mOnPreparedListener;
	/**
	 * 对外提供监听播放器状态变化
	 * @param l
	 */
	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	IMediaPlayer.OnErrorListener mOnErrorListener;
	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l; 
	}
	
	IMediaPlayer.OnInfoListener mOnInfoListener;
	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
			MyLog.i("size changed");
		}
	};

	public void setFixedSize() {
	}
	
	/**
	 * 是否正在播放视频
	 * @return
	 */
	public boolean isPlaying() {
		// Returns the flag, not the player's live state.
		return isPlaying;
	}

	public void setOnSurfaceResetListener(
			OnSurfaceResetListener mOnSurfaceResetListener) {
		this.mOnSurfaceResetListener = mOnSurfaceResetListener;
	}

	public void release() {
		// Resets instead of pausing and stopping, and unlike stopPlayback lets exceptions
		// propagate.
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Reopens with the play mode last given to setVideoPath.
	 */
	private void openVideo() {
		openVideo(mPlayMode);
	}

}
