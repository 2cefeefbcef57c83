/*
 * Defines the player contract that callers program against. It holds a Context, one slot per event
 * listener with its setter, a small TrackInfo holder, and abstract playback, data-source, volume,
 * track and timed-text methods. A subclass such as AndroidMediaPlayer reads the protected listener
 * fields when an event occurs, so setting a listener replaces the previous one. Nothing else is
 * stored here, and the allowed order of calls is the one the subclass's engine requires.
 */
package com.lorvavik.gl.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * 播放器抽象：硬解(android.media.MediaPlayer)和软解(VLCMediaPlayer)都继承它，
 * 由MediaPlayerFactory按播放模式创建，IVideoView通过它控制播放。
 */
public abstract class IMediaPlayer
{
    /**
     * Stored as given for subclasses. This class never reads it and does not check it for null.
     */
    protected Context mContext = null;

    /**
     * Each event has one slot, null by default. A subclass reads the slot when the event fires, so
     * null means the event is dropped.
     */
    protected OnPreparedListener mOnPreparedListener = null;
    protected OnCompletionListener mOnCompletionListener = null;
    protected OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    protected OnSeekCompleteListener mOnSeekCompleteListener = null;
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
    protected OnErrorListener mOnErrorListener = null;
    protected OnInfoListener mOnInfoListener = null;

    public IMediaPlayer(Context context)
    {
        mContext = context;
    }

    /** 准备完成 */
    public interface OnPreparedListener
    {
        void onPrepared(IMediaPlayer mp);
    }

    /** 播放完毕 */
    public interface OnCompletionListener
    {
        void onCompletion(IMediaPlayer mp);
    }

    /** 缓冲进度(百分比) */
    public interface OnBufferingUpdateListener
    {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    /** 拖动完成 */
    public interface OnSeekCompleteListener
    {
        void onSeekComplete(IMediaPlayer mp);
    }

    /** 视频尺寸变化 */
    public interface OnVideoSizeChangedListener
    {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /** 播放出错 */
    public interface OnErrorListener
    {
        /**
         * Return true if the error was handled. AndroidMediaPlayer hands this value back to the
         * platform, where false leads on to the completion callback.
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    /** 播放信息 */
    public interface OnInfoListener
    {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    /** 音视频轨道信息 */
    public static class TrackInfo
    {
        /**
         * When built by AndroidMediaPlayer, this is the platform's track type constant, copied as
         * is.
         */
        public int trackType;
        /**
         * The language as the engine reports it, with no check or conversion.
         */
        public String language;

        public TrackInfo(int trackType, String language)
        {
            this.trackType = trackType;
            this.language = language;
        }
    }

    /**
     * Each setter replaces the previous listener rather than adding one, and passing null turns
     * the event off.
     */
    public void setOnPreparedListener(OnPreparedListener listener)
    {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
    {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
    {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
    {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener)
    {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener)
    {
        mOnInfoListener = listener;
    }

    /**
     * Either setDisplay or setSurface routes the video output. This form takes its surface from
     * the SurfaceHolder.
     */
    public abstract void setDisplay(SurfaceHolder surfaceHolder);

    public abstract void setSurface(Surface surface);

    public abstract void setVideoScalingMode(int mode);

    public abstract void setDataSource(Context context, Uri uri) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException;

    public abstract void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IllegalArgumentException, SecurityException, IllegalStateException, IOException;

    public abstract void setDataSource(String path) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException;

    public abstract void setDataSource(FileDescriptor fileDescriptor)
            throws IllegalArgumentException, IllegalStateException, IOException;

    public abstract void setDataSource(FileDescriptor fd, long offset, long length)
            throws IllegalArgumentException, IllegalStateException, IOException;

    /**
     * Blocks until the player is ready. prepareAsync returns at once and signals readiness through
     * OnPreparedListener.
     */
    public abstract void prepare() throws IllegalStateException, IOException;

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    public abstract void setWakeMode(Context context, int mode);

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract boolean isPlaying();

    public abstract void seekTo(int msec);

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    /**
     * Chains a player to start when this one completes, and null removes the chain. A subclass may
     * accept only its own kind of player.
     */
    public abstract void setNextMediaPlayer(IMediaPlayer next);

    public abstract void release();

    public abstract void reset();

    public abstract void setAudioStreamType(int streamtype);

    public abstract void setLooping(boolean looping);

    public abstract boolean isLooping();

    public abstract void setVolume(float leftVolume, float rightVolume);

    /**
     * Convenience form that uses one level for both channels.
     */
    public abstract void setVolume(float volume);

    public abstract void setAudioSessionId(int sessionId);

    public abstract int getAudioSessionId();

    public abstract void attachAuxEffect(int effectId);

    public abstract void setAuxEffectSendLevel(float level);

    /**
     * May return null when the engine gives no track list. An array index is the track number the
     * select and deselect methods take.
     */
    public abstract TrackInfo[] getTrackInfo();

    public abstract void addTimedTextSource(String path, String mimeType)
            throws IllegalArgumentException, IllegalStateException, IOException;

    public abstract void addTimedTextSource(Context context, Uri uri, String mimeType)
            throws IllegalArgumentException, IllegalStateException, IOException;

    public abstract void addTimedTextSource(FileDescriptor fileDescriptor, String mimeType);

    public abstract void addTimedTextSource(FileDescriptor fileDescriptor, long offset,
            long length, String mimeType);

    /**
     * A subclass may return null when it cannot capture a frame.
     */
    public abstract Bitmap captureVideoThumbnail(String filePath, int maxWidth, int maxHeight);

    public abstract void selectVideoTrack(int track);

    public abstract void deselectVideoTrack(int track);

    public abstract void selectAudioTrack(int track);

    public abstract void deselectAudioTrack(int track);

    public abstract void selectSubtitleTrack(int track);

    public abstract void deselectSubtitleTrack(int track);

    public abstract void setSubtitleShown(boolean shown);

    /** 底层播放器对象 */
    protected abstract Object getNativeMediaPlayer();
}
