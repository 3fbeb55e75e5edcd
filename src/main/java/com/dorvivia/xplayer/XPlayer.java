/*
 * Builds a full-screen VideoView with media controls, adds a Cookie header when the intent carries
 * one, and starts playing the "xPlayer.URL" link; a subclass such as ServerVideoView can rewrite
 * the intent's extras before calling super.onCreate.
 */
package com.dorvivia.xplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the link in "xPlayer.URL", sending "xPlayer.COOKIE" as the Cookie header when given.
 */
public class XPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        Map<String, String> headers = new HashMap<>();
        String cookie = getIntent().getStringExtra("xPlayer.COOKIE");
        if (cookie != null) {
            headers.put("Cookie", cookie);
        }
        videoView.setMediaController(new MediaController(this));
        // If the "xPlayer.URL" extra is missing, Uri.parse receives null and throws.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("xPlayer.URL")), headers);
        videoView.start();
    }
}
