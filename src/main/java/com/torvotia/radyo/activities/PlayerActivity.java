/*
 * Plays a channel stream in a VideoView for ChannelPlayerActivity. The base class supplies the URL
 * through playUrl, which adds the channel's User-Agent and Referer as request headers when they
 * are set. onPrepared hands control to playerOverlay and starts playback, while onError logs,
 * shows a toast and closes the screen. The play, pause, seek and position methods delegate to the
 * VideoView so the overlay can drive it after setMediaPlayer(this).
 */
package com.torvotia.radyo.activities;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.base.ChannelPlayerActivity;

import java.util.HashMap;
import java.util.Map;

public class PlayerActivity extends ChannelPlayerActivity implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    private VideoView videoView;

    @Override
    @SuppressLint("NewApi")
    protected void playUrl(String url) {
        // A null URL shows a toast and clears loading; nothing is played.
        if(url == null) {
            Toast.makeText(this, R.string.streamError, Toast.LENGTH_SHORT).show();
            setLoading(false);

            return;
        }

        try {
            // Null or empty header values are left out. For example, a channel with only a referer
            // sends just Referer.
            Map<String, String> headers = new HashMap<>();
            if(currentChannel.getUserAgent() != null && !currentChannel.getUserAgent().isEmpty())
                headers.put("User-Agent", currentChannel.getUserAgent());
            if(currentChannel.getReferer() != null && !currentChannel.getReferer().isEmpty())
                headers.put("Referer", currentChannel.getReferer());

            // The overload of setVideoURI that takes headers exists only from API 21, hence the
            // NewApi suppression. Without headers, the plain overload is used.
            if(headers.size() > 0) {
                videoView.setTag(url);
                videoView.setVideoURI(Uri.parse(url), headers);
            } else {
                videoView.setVideoURI(Uri.parse(url));
            }
        } catch (Exception ex) {
            // Errors while setting the source show the same toast and stop the loading indicator.
            Toast.makeText(this, R.string.streamError, Toast.LENGTH_SHORT).show();
            setLoading(false);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Controls attach only once the stream is prepared. streamShown is set after the first
        // successful prepare.
        handleBackground();

        playerOverlay.setMediaPlayer(this);
        playerOverlay.setAnchorView((FrameLayout) findViewById(R.id.allframe));
        mp.start();

        setLoading(false);
        streamShown = true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        logError();

        Toast.makeText(this, R.string.streamError, Toast.LENGTH_SHORT).show();
        finish();
        // Returning true marks the error as handled, so the MediaPlayer does not also call its
        // completion listener.
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        // Registers this activity for prepare and error events, and the base class's tapListener
        // for touches.
        videoView.setOnTouchListener(tapListener);
    }

    @Override
    protected void resetPlayer() {
        // stopPlayback stops playback and releases the VideoView's media player.
        videoView.stopPlayback();
    }

    @Override
    public void play() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        videoView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }
}
