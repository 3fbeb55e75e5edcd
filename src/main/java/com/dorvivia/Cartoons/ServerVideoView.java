package com.dorvivia.Cartoons;

import android.os.Bundle;

import com.dorvivia.xplayer.XPlayer;

/**
 * Plays the video file at the "Video_url" link, in the same player as the Facebook links.
 */
public class ServerVideoView extends XPlayer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("xPlayer.URL", getIntent().getStringExtra("Video_url"));
        super.onCreate(savedInstanceState);
    }
}
