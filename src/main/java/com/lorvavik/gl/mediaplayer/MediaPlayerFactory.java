/*
 * Picks the player from the play mode: only mode 3 gets the VLC soft decoder, and every other
 * value gets the system hard decoder.
 */
package com.lorvavik.gl.mediaplayer;

import android.content.Context;

/**
 * 按播放模式创建播放器：3为软解(VLC)，其余为硬解(系统MediaPlayer)
 */
public class MediaPlayerFactory
{
    public static final int PLAY_MODE_VLC = 3;

    public static IMediaPlayer create(Context context, int playMode)
    {
        if (playMode == PLAY_MODE_VLC)
        {
            return new VLCMediaPlayer(context);
        }
        return new AndroidMediaPlayer(context);
    }
}
