/*
 * Starts a test stream in one video view. It initialises the P2P engine, looks up the view from
 * the layout, then plays a fixed URL in VLC mode on a new background thread. On destroy it stops
 * playback before shutting the P2P engine down.
 */
package com.lorvavik.live.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lorvavik.gl.mediaplayer.MediaPlayerFactory;
import com.lorvavik.live.tool.P2PTool;
import com.lorvavik.live.view.IVideoView;
import com.nornevio.activity.R;

public class TestActivity extends Activity {
    
    IVideoView mVideoView = null;
    String testUrl = "pplive2://53c90798941c4dada89edbeaa09c20a8-5-400";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        P2PTool.initPplive(this);
        mVideoView = (IVideoView)findViewById(R.id.videoview);
        play(testUrl);
    }

    private void play(final String path){
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                mVideoView.setVideoPath(path, MediaPlayerFactory.PLAY_MODE_VLC);
            }
        }).start();
    }
    
    @Override
    protected void onDestroy() {
        if(mVideoView != null){
            mVideoView.stopPlayback();
        }
        P2PTool.stopP2PEngine();
        super.onDestroy();
    }
}
