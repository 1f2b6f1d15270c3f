/*
 * Plays one remote video full screen in a VideoView under a title bar whose left button goes back.
 * onCreate builds the screen and calls setupPlayer, which loads the video and attaches the
 * listeners. Once the video is prepared, playback starts and loops. On each error a reload is
 * posted two seconds later, until the retry budget runs out. The pause, resume and destroy
 * callbacks pause, resume and stop the view, and destroy also drops any pending reload.
 */
package com.talsavio.emionlift.page;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talsavio.emionlift.R;
import com.talsavio.emionlift.util.ActivityHelper;
import com.talsavio.emionlift.views.EmionLiftTabNavBar;

/**
 * 皮肤管视频
 */
public class SkgSkinVideo extends AppActivity {
    private String videoUrl;
    private String html;
    private VideoView videoView;
    private MediaPlayer mediaPlayer;
    private EmionLiftTabNavBar navBar;
    /**
     * Counts attempts from 1, and onError retries while it is below 6, so at most five reloads
     * follow the first load.
     */
    private int retryCount = 1;
    /**
     * Created while the activity is constructed on the UI thread, so posted reloads run on that
     * thread, where VideoView must be touched.
     */
    private final Handler retryHandler = new Handler();

    @Override
    protected BaseFrag createFragment() {
        // Returns no fragment; this screen sets its own layout in onCreate.
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setFullscreen(this);
        setContentView(R.layout.emion_lift_act_webview);
        navBar = findViewById(R.id.navbar_wb);
        navBar.showLeftAndTitle();
        navBar.setTitle(R.string.use_video);
        navBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        videoView = findViewById(R.id.vv);
        setupPlayer();
    }

    private void setupPlayer() {
        loadVideo();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Keeps the prepared player; looping is switched on so the clip restarts from the
                // beginning each time it ends.
                mediaPlayer = mp;
                mp.start();
                mp.setLooping(true);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (retryCount < 6) {
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadVideo();
                        }
                    }, 2000);
                    retryCount++;
                    // Returning true marks the error handled; once the retries are spent,
                    // returning false lets VideoView apply its own error handling.
                    return true;
                } else {
                    return false;
                }
            }
        });

        html = "<html>" +
                "<body>" +
                "<video src=" + videoUrl + " controls='controls' preload='none' width='100%' autoplay='autoplay' >" +
                "</video>" +
                "</body>" +
                "</html>";
    }

    private void loadVideo() {
        // Each reload sets the same fixed address again and attaches a fresh MediaController to
        // the view.
        videoUrl = "http://media.example/video.mp4";
        Uri uri = Uri.parse(videoUrl);
        MediaController mediaController = new MediaController(this);

        videoView.setVideoPath(uri.toString());
        videoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(videoView);
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued reloads so none calls loadVideo on a destroyed view.
        retryHandler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
