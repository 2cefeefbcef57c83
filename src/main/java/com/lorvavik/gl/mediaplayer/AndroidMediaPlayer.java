/*
 * Adapts the platform MediaPlayer to the IMediaPlayer contract. The constructor creates one
 * MediaPlayer and installs seven platform listeners, each forwarding its event to the matching
 * listener field inherited from IMediaPlayer and passing this wrapper rather than the platform
 * object. Every control, query, volume, track and timed-text call goes straight to that same
 * player, so the platform's state rules apply unchanged: idle after construction or reset, then
 * setDataSource, prepare or prepareAsync, start, and so on. Thumbnail capture and the subtitle
 * switch do nothing here, and chaining works only with another instance of this class.
 */
package com.lorvavik.gl.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * 硬解播放器：包装android.media.MediaPlayer，把它的事件交给IMediaPlayer的监听器。
 */
public class AndroidMediaPlayer extends IMediaPlayer
{
    /**
     * The single platform player this wrapper owns for its whole life. It is created in the
     * constructor and never replaced, so reset rather than release is the way to reuse it for
     * another source.
     */
    private MediaPlayer mMediaPlayer = null;

    public AndroidMediaPlayer(Context context)
    {
        super(context);
        mMediaPlayer = new MediaPlayer();
        // The player must exist before this runs, since it registers on it. The platform listeners
        // are installed only once. Because they read the inherited fields when an event fires,
        // setOn...Listener calls made later still take effect without registering again.
        initListener();
    }

    /**
     * 系统播放器的回调转给IMediaPlayer的监听器
     */
    private void initListener()
    {
        // Each forwarder passes AndroidMediaPlayer.this instead of mp, so listeners always receive
        // the IMediaPlayer they registered with and never the platform object. A null field simply
        // drops that event.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                if (mOnPreparedListener != null)
                {
                    mOnPreparedListener.onPrepared(AndroidMediaPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (mOnCompletionListener != null)
                {
                    mOnCompletionListener.onCompletion(AndroidMediaPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
        {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                if (mOnBufferingUpdateListener != null)
                {
                    // The percent value is passed through unchanged, exactly as the platform
                    // reports it.
                    mOnBufferingUpdateListener.onBufferingUpdate(AndroidMediaPlayer.this, percent);
                }
            }
        });
        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
        {
            @Override
            public void onSeekComplete(MediaPlayer mp)
            {
                if (mOnSeekCompleteListener != null)
                {
                    mOnSeekCompleteListener.onSeekComplete(AndroidMediaPlayer.this);
                }
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener()
        {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
            {
                if (mOnVideoSizeChangedListener != null)
                {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(AndroidMediaPlayer.this, width, height);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                // With no listener this returns false, and the platform then treats the error as
                // unhandled and calls the completion callback, which reaches
                // mOnCompletionListener. The listener's own result is returned, so it can prevent
                // that by returning true.
                return mOnErrorListener != null
                        && mOnErrorListener.onError(AndroidMediaPlayer.this, what, extra);
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
        {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra)
            {
                // The result goes back to the platform the same way as for errors. With no
                // listener it is false.
                return mOnInfoListener != null
                        && mOnInfoListener.onInfo(AndroidMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        mMediaPlayer.setDisplay(surfaceHolder);
    }

    @Override
    public void setSurface(Surface surface) {
        mMediaPlayer.setSurface(surface);
    }

    @Override
    public void setVideoScalingMode(int mode) {
        mMediaPlayer.setVideoScalingMode(mode);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        // Every setDataSource overload is valid only while the platform player is idle, that is,
        // right after construction or reset. Otherwise the platform throws IllegalStateException,
        // which reaches the caller unchanged.
        mMediaPlayer.setDataSource(context, uri);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        mMediaPlayer.setDataSource(context, uri, headers);
    }

    @Override
    public void setDataSource(String path) throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(FileDescriptor fileDescriptor) throws IllegalArgumentException,
            IllegalStateException, IOException {
        mMediaPlayer.setDataSource(fileDescriptor);
    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length)
            throws IllegalArgumentException, IllegalStateException, IOException {
        mMediaPlayer.setDataSource(fd, offset, length);
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        mMediaPlayer.prepare();
    }

    @Override
    public void prepareAsync() {
        // Returns at once, and readiness arrives later through the onPrepared forwarder. By
        // contrast, prepare blocks until the player is ready.
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mMediaPlayer.stop();
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mMediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.getVideoHeight();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) {
        // The end of the seek is reported through the onSeekComplete forwarder.
        mMediaPlayer.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public void setNextMediaPlayer(IMediaPlayer next) {
        // 只有同为硬解的播放器才能衔接
        if (next == null || next instanceof AndroidMediaPlayer) {
            // A null next clears any chained player. A next of another IMediaPlayer subclass is
            // ignored and leaves the current chaining as it was.
            mMediaPlayer.setNextMediaPlayer(next == null ? null : ((AndroidMediaPlayer) next).mMediaPlayer);
        }
    }

    @Override
    public void release() {
        mMediaPlayer.release();
    }

    @Override
    public void reset() {
        // Returns the same platform player to its idle state so a new data source can be set.
        // Unlike release, this leaves the wrapper usable.
        mMediaPlayer.reset();
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        mMediaPlayer.setAudioStreamType(streamtype);
    }

    @Override
    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return mMediaPlayer.isLooping();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setVolume(float volume) {
        // The single level is applied to both channels; for example, 0.5f becomes setVolume(0.5f,
        // 0.5f).
        mMediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void setAudioSessionId(int sessionId) {
        mMediaPlayer.setAudioSessionId(sessionId);
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    @Override
    public void attachAuxEffect(int effectId) {
        mMediaPlayer.attachAuxEffect(effectId);
    }

    @Override
    public void setAuxEffectSendLevel(float level) {
        mMediaPlayer.setAuxEffectSendLevel(level);
    }

    @Override
    public TrackInfo[] getTrackInfo() {
        // Copies each platform track's type and language into TrackInfo, keeping the platform's
        // order so that an array index is the number the select and deselect methods take. A null
        // list from the platform is passed on as null.
        MediaPlayer.TrackInfo[] infos = mMediaPlayer.getTrackInfo();
        if (infos == null) {
            return null;
        }
        TrackInfo[] result = new TrackInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            result[i] = new TrackInfo(infos[i].getTrackType(), infos[i].getLanguage());
        }
        return result;
    }

    @Override
    public void addTimedTextSource(String path, String mimeType) throws IllegalArgumentException,
            IllegalStateException, IOException {
        mMediaPlayer.addTimedTextSource(path, mimeType);
    }

    @Override
    public void addTimedTextSource(Context context, Uri uri, String mimeType)
            throws IllegalArgumentException, IllegalStateException, IOException {
        mMediaPlayer.addTimedTextSource(context, uri, mimeType);
    }

    @Override
    public void addTimedTextSource(FileDescriptor fileDescriptor, String mimeType) {
        mMediaPlayer.addTimedTextSource(fileDescriptor, mimeType);
    }

    @Override
    public void addTimedTextSource(FileDescriptor fileDescriptor, long offset, long length,
            String mimeType) {
        mMediaPlayer.addTimedTextSource(fileDescriptor, offset, length, mimeType);
    }

    /**
     * Callers must expect null from this method for this player.
     */
    @Override
    public Bitmap captureVideoThumbnail(String filePath, int maxWidth, int maxHeight) {
        // 系统播放器不支持截图
        return null;
    }

    @Override
    public void selectVideoTrack(int track) {
        // Video, audio and subtitle selection all call the same platform selectTrack, because the
        // platform numbers every track in one list. The index should come from getTrackInfo, and
        // its kind is not checked here.
        mMediaPlayer.selectTrack(track);
    }

    @Override
    public void deselectVideoTrack(int track) {
        mMediaPlayer.deselectTrack(track);
    }

    @Override
    public void selectAudioTrack(int track) {
        mMediaPlayer.selectTrack(track);
    }

    @Override
    public void deselectAudioTrack(int track) {
        mMediaPlayer.deselectTrack(track);
    }

    @Override
    public void selectSubtitleTrack(int track) {
        mMediaPlayer.selectTrack(track);
    }

    @Override
    public void deselectSubtitleTrack(int track) {
        mMediaPlayer.deselectTrack(track);
    }

    @Override
    public void setSubtitleShown(boolean shown) {
        // 系统播放器没有字幕开关
    }

    @Override
    protected Object getNativeMediaPlayer() {
        // Returns the wrapped platform MediaPlayer itself, so any code using it shares one
        // playback state with this wrapper.
        return mMediaPlayer;
    }
}
