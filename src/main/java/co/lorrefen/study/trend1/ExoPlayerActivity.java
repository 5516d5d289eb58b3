/*
 * Plays a saved video file from the app's external downloads folder, chosen by the videoId extra,
 * and keeps each video's playback position through AppManager. onPause stores the position and
 * onResume seeks back to it before starting, so leaving and returning continues where playback
 * stopped.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import co.lorrefen.study.trend1.util.AppManager;

/**
 * Plays a video that the downloads screen saved, from where it was left.
 */
public class ExoPlayerActivity extends BasePaymentActivity {

    VideoView videoView;
    String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getIntent().getStringExtra("videoId");
        setTitle(getIntent().getStringExtra("videoTitle"));
        showBackButton();

        videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        // The path is built from videoId alone, so the file must already exist there.
        videoView.setVideoPath(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.OfflineV19/" + videoId + ".doc");
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.seekTo((int) new AppManager(this).getSeekTo(videoId));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved every time the screen is paused and read back in onResume.
        new AppManager(this).setSeekTo(videoId, videoView.getCurrentPosition());
        videoView.pause();
    }
}
