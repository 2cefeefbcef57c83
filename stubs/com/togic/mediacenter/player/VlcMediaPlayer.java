// Stand-in for the Togic native VLC renderer (com.togic.mediacenter.player.VlcMediaPlayer): no decoding; keeps source and play state and reports events.
package com.togic.mediacenter.player;

import android.os.SystemClock;
import android.view.Surface;

public class VlcMediaPlayer {

	/** 事件类型（VLCMediaPlayer.dealEvent 所处理的） */
	private static final int EVENT_PREPARED = 3;
	private static final int EVENT_END_REACHED = 265;
	private static final int EVENT_ERROR = 266;
	private static final int EVENT_TIME_CHANGED = 267;
	private static final int EVENT_SEEKABLE_CHANGED = 269;
	private static final int EVENT_BUFFERING = 275;

	public static class VlcEvent {
		public int eventType;
		public boolean booleanValue;
		public long longValue;
		public float floatValue;

		public VlcEvent(int eventType) {
			this.eventType = eventType;
		}
	}

	public interface OnVlcEventListener {
		void onVlcEvent(VlcEvent event);
	}

	private OnVlcEventListener mListener;
	private String mPath;
	private Surface mSurface;
	private boolean mPrepared = false;
	private boolean mPlaying = false;
	/** 已播放的毫秒数（不含本次开始后的时间） */
	private long mPosition = 0;
	/** 本次开始播放的时刻 */
	private long mStartTime = 0;

	public VlcMediaPlayer() {
	}

	public void setOnEventListener(OnVlcEventListener listener) {
		mListener = listener;
	}

	private void report(int type, boolean b, long l, float f) {
		VlcEvent event = new VlcEvent(type);
		event.booleanValue = b;
		event.longValue = l;
		event.floatValue = f;
		OnVlcEventListener listener = mListener;
		if (listener != null) {
			listener.onVlcEvent(event);
		}
	}

	public void nativeAttachSurface(Surface surface) {
		mSurface = surface;
	}

	public void nativeDetachSurface() {
		mSurface = null;
	}

	public void nativeSetDataSource(String path, String[] options, int offset, int length) {
		mPath = path;
		mPrepared = false;
		mPlaying = false;
		mPosition = 0;
	}

	public void nativePrepare() {
		nativePrepareAsync();
	}

	/** 有数据源：准备完成(3,true)；没有：错误(3,false) */
	public void nativePrepareAsync() {
		if (mPath == null || mPath.trim().length() == 0) {
			mPrepared = false;
			report(EVENT_PREPARED, false, 0, 0);
			return;
		}
		mPrepared = true;
		report(EVENT_PREPARED, true, 0, 0);
	}

	public void nativeStart() {
		if (!mPrepared) {
			report(EVENT_ERROR, false, 0, 0);
			return;
		}
		if (!mPlaying) {
			mPlaying = true;
			mStartTime = SystemClock.uptimeMillis();
		}
		report(EVENT_BUFFERING, false, 0, 100f);
		report(EVENT_TIME_CHANGED, false, nativeGetCurrentPosition(), 0);
	}

	public void nativePause() {
		if (mPlaying) {
			mPosition = nativeGetCurrentPosition();
			mPlaying = false;
		}
	}

	public void nativeStop() {
		mPlaying = false;
		mPrepared = false;
		mPosition = 0;
	}

	public void nativeRelease() {
		nativeStop();
		mPath = null;
		mSurface = null;
		mListener = null;
	}

	public boolean nativeIsPlaying() {
		return mPlaying;
	}

	public void nativeSeekTo(int msec) {
		mPosition = msec < 0 ? 0 : msec;
		mStartTime = SystemClock.uptimeMillis();
		report(EVENT_TIME_CHANGED, false, mPosition, 0);
	}

	public int nativeGetCurrentPosition() {
		if (mPlaying) {
			return (int) (mPosition + SystemClock.uptimeMillis() - mStartTime);
		}
		return (int) mPosition;
	}

	/** 直播流没有时长 */
	public int nativeGetDuration() {
		// Always 0 here, whatever the source; a real player reports the media's own length, so
		// even a finished (VOD) source shows no duration.
		return 0;
	}

	public int nativeGetVideoWidth() {
		// A fixed 1280x720 once prepared, whatever the source, where a real player reports the
		// size of the decoded stream.
		return mPrepared ? 1280 : 0;
	}

	public int nativeGetVideoHeight() {
		return mPrepared ? 720 : 0;
	}
}
