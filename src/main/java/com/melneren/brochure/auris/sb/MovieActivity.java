/*
 * Plays the video whose URI string arrives in the "videoUri" extra in a full-screen VideoView with
 * a MediaController, starting playback as soon as the player is prepared.
 */
package com.melneren.brochure.auris.sb;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class MovieActivity extends Activity {
    protected Uri videoUri;
    protected VideoView vv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie);
        // The launching intent must carry extras with "videoUri"; MovieDropdownCellFragment
        // supplies it.
        videoUri = Uri.parse(getIntent().getExtras().getString("videoUri"));

        vv = (VideoView) findViewById(R.id.fullscreen_video);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(vv);
        vv.setMediaController(controller);
        // Registered before setVideoURI so playback starts as soon as preparation finishes.
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp){
                vv.start();
            }
        });
        vv.setVideoURI(videoUri);
        vv.requestFocus();
    }
}
