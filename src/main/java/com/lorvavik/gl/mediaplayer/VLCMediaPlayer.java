/*
 * Adapts a VlcMediaPlayer to the IMediaPlayer interface. Playback, surface and query calls go
 * straight to its native methods, while many optional features are accepted and ignored. Native
 * events arrive through one listener and are wrapped in a Message. When a Handler exists, that
 * Message is posted to the thread that built this object. dealEvent then turns each known event
 * type into a call on the listener fields inherited from IMediaPlayer, with mPlayingProgress
 * carried between events. Volume is set on the system music stream, not on the native player.
 */
package com.lorvavik.gl.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.togic.mediacenter.player.VlcMediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class VLCMediaPlayer extends IMediaPlayer
{
    
    private static final String TAG = "VLCMediaPlayer";

    /**
     * Starts at -1 so the first event of type 267 can be told apart from later ones; after that it
     * holds the latest such event's longValue.
     */
    private long mPlayingProgress = -1;
    /**
     * Null when construction failed, in which case initListener registers nothing.
     */
    private VlcMediaPlayer mMediaPlayer = null;
    /**
     * Only stored and read back by isLooping; no native call uses it here.
     */
    private boolean mIsLooping = false;    
    private AudioManager mAudioManager = null;
    /**
     * Null when no Handler could be built; events are then handled directly on the native
     * callback's thread.
     */
    private Handler mHandler = null;

    public VLCMediaPlayer(Context context)
    {        
        super(context);
        // A failure in either step is swallowed; if the player constructor throws, mAudioManager
        // is never assigned and stays null as well.
        try
        {
            mMediaPlayer = new VlcMediaPlayer();
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        catch (Exception e)
        {
            mMediaPlayer = null;
        }

        // The Handler is created before the listener is registered, because the listener reads
        // mHandler on every event.
        initHandler();
        initListener();

    }

    private void initHandler(){
        try
        {
            // Handler() binds to the Looper of the constructing thread and throws when that thread
            // has none, which lands in the catch below.
            mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    dealEvent(msg);
                }
            };
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
            mHandler = null;
        }
    }
    
    /**
     * 设置vlc回调函数
     */
    private void initListener() {

        if (mMediaPlayer != null) {
            // Each native event becomes a Message whose what holds the event type and whose obj
            // holds the event, so dealEvent can switch on one and read values from the other.
            mMediaPlayer.setOnEventListener(new VlcMediaPlayer.OnVlcEventListener() {
                /**
                 * @param event player的状态事件
                 */
                @Override
                public void onVlcEvent(VlcMediaPlayer.VlcEvent event) {
                    Message msg = new Message();
                    msg.what = event.eventType;
                    msg.obj = event;
                    // With a Handler the event is handled later on the Handler's thread; without
                    // one it runs synchronously on whatever thread the native player calls from.
                    if(mHandler != null){
                        mHandler.sendMessage(msg);
                    }else{
                        dealEvent(msg);
                    }
                }
            });
        }
    }
    
    /**
     * Each case checks its listener for null before calling it, and unknown event types fall
     * through to default and are ignored.
     */
    private void dealEvent(Message msg){
        VlcMediaPlayer.VlcEvent event = (VlcMediaPlayer.VlcEvent)msg.obj;
        switch (msg.what)
        {
        case 275:
                if(mOnBufferingUpdateListener != null){
                    // The float is truncated, not rounded: 42.9 is reported as 42.
                    mOnBufferingUpdateListener.onBufferingUpdate(VLCMediaPlayer.this, (int)event.floatValue);
                }
                break;
            case 267:
                // Example: mPlayingProgress is -1, so the first event with longValue 0 notifies
                // the size listener and stores 0; the next event sees 0, skips the call and stores
                // its own value.
                if(mPlayingProgress < 0 && mOnVideoSizeChangedListener != null){
                    mOnVideoSizeChangedListener.onVideoSizeChanged(VLCMediaPlayer.this, getVideoWidth(), getVideoHeight());
                }
                mPlayingProgress = event.longValue;
                break;
            case 265:
                if(mOnCompletionListener != null){
                    mOnCompletionListener.onCompletion(VLCMediaPlayer.this);
                }
                break;
            case 3:
                // true reports prepared and then the current size; false reports an error with
                // what=1 and extra=0.
                if(event.booleanValue){
                    if(mOnPreparedListener != null){
                        mOnPreparedListener.onPrepared(VLCMediaPlayer.this);
                    }
                    if(mOnVideoSizeChangedListener != null){
                        mOnVideoSizeChangedListener.onVideoSizeChanged(VLCMediaPlayer.this, getVideoWidth(), getVideoHeight());
                    }
                }else{
                    if(mOnErrorListener != null){
                        mOnErrorListener.onError(VLCMediaPlayer.this, 1, 0);
                    }
                }
                break;
            case 269:
                    // Only a false value is reported; events of this type with true are dropped.
                    if(!event.booleanValue){
                        if(mOnInfoListener != null){
                            mOnInfoListener.onInfo(VLCMediaPlayer.this, 801, 0);
                        }
                    }
                    break;
            case 266:
                // Uses the same what=1, extra=0 as the failed branch of case 3.
                if(mOnErrorListener != null){
                    mOnErrorListener.onError(VLCMediaPlayer.this, 1, 0);
                }
                break;
        default:
            break;
        }
    }
    
    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        // A non-null holder is set to normal type and RGB_565 format before its surface is handed
        // over; a null holder goes straight to detaching.
        if(surfaceHolder != null)
        {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
            surfaceHolder.setFormat(PixelFormat.RGB_565);
        }
        setSurface(surfaceHolder != null ? surfaceHolder.getSurface() : null);
    }
    
    @Override
    public void setSurface(Surface surface) {
        // A null surface detaches the native output rather than attaching nothing.
        if(surface != null){
            mMediaPlayer.nativeAttachSurface(surface);
        }else{
            mMediaPlayer.nativeDetachSurface();
        }
    }
    
    @Override
    @Deprecated
    public void setVideoScalingMode(int mode) {
        // VLC不支持该接口
    }
    
    @Override
    public void setDataSource(Context context, Uri uri) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        try{
            // The whole Uri reaches the native player. Exceptions are printed, not rethrown. The log
            // line runs only if the native call returned normally.
            mMediaPlayer.nativeSetDataSource(uri.toString(), null, 0, 0);
            Log.w(TAG, "[setDataSource] path = " + uri);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Deprecated
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        // VLC不支持该接口
    }
    
    @Override
    public void setDataSource(String path) throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        try{
            // Passes the path unchanged with the same null and zero extra arguments as the Uri
            // overload; failures are printed, not thrown.
            mMediaPlayer.nativeSetDataSource(path, null, 0, 0);
            Log.w(TAG, "[setDataSource] path = " + path);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    @Deprecated
    public void setDataSource(FileDescriptor fileDescriptor) throws IllegalArgumentException,
            IllegalStateException, IOException {
        // VLC不支持该接口
    }

    @Override
    @Deprecated
    public void setDataSource(FileDescriptor fd, long offset, long length)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // VLC不支持该接口
    }

    @Override
    public void prepare() throws IllegalStateException, IOException {
        mMediaPlayer.nativePrepare();
    }
    
    @Override
    public void prepareAsync(){
        mMediaPlayer.nativePrepareAsync();
    }

    @Override
    public void start() {
        mMediaPlayer.nativeStart();
    }

    @Override
    public void pause() {
        mMediaPlayer.nativePause();
    }

    @Override
    public void stop() {
        mMediaPlayer.nativeStop();
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        // VLC不支持该接口
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // VLC不支持该接口
    }

    @Override
    public int getVideoWidth() {
        // Also called by dealEvent when notifying size listeners.
        return mMediaPlayer.nativeGetVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer.nativeGetVideoHeight();        
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.nativeIsPlaying();
    }

    @Override
    public void seekTo(int msec){
        mMediaPlayer.nativeSeekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer.nativeGetCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mMediaPlayer.nativeGetDuration();
    }

    @Override
    @Deprecated
    public void setNextMediaPlayer(IMediaPlayer next) {
        // VLC不支持该接口
    }

    @Override
    public void release() {
        mMediaPlayer.nativeRelease();
    }

    @Override
    public void reset() {
        // Uses the same native stop call as stop().
        mMediaPlayer.nativeStop();
    }
    
    @Override
    public void setAudioStreamType(int streamtype) {
        // VLC不支持该接口，默认使用系统的音频输出
    }

    @Override
    public void setLooping(boolean looping) {
        // Sets only the local flag.
        mIsLooping   = looping;
    }

    @Override
    public boolean isLooping() {
        return mIsLooping;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // The target is the stream maximum times the mean of both channels, plus 0.5 to round:
        // with a maximum of 15 and volumes 0.5 and 1.0, 15*0.75+0.5 = 11.75, which truncates to
        // 11. Flags are 0, and the change applies to the device's music stream.
        int volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(volume*(leftVolume+rightVolume)/2.0F+0.5F), 0);
    }

    @Override
    public void setVolume(float volume) {
        // Both channels get the same value, so the mean is that value.
        setVolume(volume, volume);
    }

    @Override
    public void setAudioSessionId(int sessionId) {
        // VLC不支持该接口
    }

    @Override
    public int getAudioSessionId() {
        // VLC不支持该接口
        return 0;
    }

    @Override
    @Deprecated
    public void attachAuxEffect(int effectId) {
        // VLC不支持该接口
    }

    @Override
    @Deprecated
    public void setAuxEffectSendLevel(float level) {
        // VLC不支持该接口
    }
    
    @Override
    @Deprecated
    public TrackInfo[] getTrackInfo() {
        // VLC不支持该接口
        return null;
    }
    
    @Override
    @Deprecated
    public void addTimedTextSource(String path, String mimeType) throws IllegalArgumentException,
            IllegalStateException, IOException {
        // VLC不支持该接口
    }

    @Override
    @Deprecated
    public void addTimedTextSource(Context context, Uri uri, String mimeType)
            throws IllegalArgumentException, IllegalStateException, IOException {
        // VLC不支持该接口
    }

    @Override
    @Deprecated
    public void addTimedTextSource(FileDescriptor fileDescriptor, String mimeType) {
        // VLC不支持该接口
    }

    @Override
    @Deprecated
    public void addTimedTextSource(FileDescriptor fileDescriptor, long offset, long length,
            String mimeType) {
        // VLC不支持该接口
    }

    @Override
    @Deprecated
    public Bitmap captureVideoThumbnail(String filePath, int maxWidth, int maxHeight) {
        // VLC不支持该接口
        return null;
    }
    
    @Override
    @Deprecated
    public void selectVideoTrack(int track){
        // VLC不支持该接口
    }
    
    @Override
    @Deprecated
    public void deselectVideoTrack(int track){
        // VLC不支持该接口
    }

    @Override
    @Deprecated
    public void selectAudioTrack(int track){
        // VLC不支持该接口
    }
    
    @Override
    @Deprecated
    public void deselectAudioTrack(int track){
        // VLC不支持该接口
    }
    
    @Override
    @Deprecated
    public void selectSubtitleTrack(int track){
        // VLC不支持该接口
    }
    
    @Override
    @Deprecated
    public void deselectSubtitleTrack(int track){
        // VLC不支持该接口
    }
    
    @Override
    @Deprecated
    public void setSubtitleShown(boolean shown){
        // VLC不支持该接口
    }

    @Override
    protected Object getNativeMediaPlayer() {
        // Null if the native player could not be constructed.
        return mMediaPlayer;
    }
}
