/*
 * Plays a station through Android's MediaPlayer. It prepares the stream asynchronously and starts
 * it in onPrepared only if the controller is still active and not paused. startStream resets the
 * single player and sets the new URL. A failure during setup retries once with the station's
 * alternative URL, while errors during playback arrive in onError.
 */
package com.torvotia.radyo.vendor.radio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.widget.Toast;

import com.torvotia.radyo.models.Station;

import java.io.IOException;

public class MediaPlayerController extends PlaybackController implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private MediaPlayer player;

    public MediaPlayerController(RadioService service) {
        super(service);
    }

    @Override
    protected void startStream(Station station, boolean lowQuality) {
        try{
            if(player == null){
                initPlayer();
            }
            // Clears the previous station's metadata before the new stream loads.
            listeners.onMetadata(null);
            updateState(PlaybackState.LOADING);
            // Cleared for the new stream, so only a stop or pause from now on keeps onPrepared from
            // starting it.
            paused = false;
            // reset returns the player to the idle state, where setDataSource is allowed, whether
            // it was playing, prepared or in error.
            player.reset();
            player.setDataSource(lowQuality ? station.getUrlAlt() : station.getUrl());
            player.prepareAsync();
        } catch(Exception e){
            if(e instanceof IOException){
                Toast.makeText(service, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
            // retry once with the alternative url before reporting an error
            if(!lowQuality){
                startStream(station, true);
            }else{
                updateState(PlaybackState.ERROR);
            }
        }
    }

    @Override
    protected boolean initPlayer() {
        player = new MediaPlayer();
        if(service != null){
            // A partial wake lock keeps the CPU running while the screen is off during playback.
            player.setWakeMode(service.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        }
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnErrorListener(this);
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // release may have cleared the player while preparation was still running, and a stop or
        // pause since, or a switch to the other player, leaves the stream unstarted.
        if(player == null || paused || !active) return;
        sendPlaybackAnalytics();
        requestFocus();
        player.start();
        updateState(PlaybackState.PLAYING);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        updateState(PlaybackState.ERROR);
        // Returning false tells MediaPlayer the error was not handled, so it goes on to call its
        // completion listener, and none is set here.
        return false;
    }

    @Override
    public void stop(){
        if(player!=null && player.isPlaying())
            player.stop();
        super.stop();
    }

    @Override
    public void pause() {
        if(player != null && player.isPlaying())
            player.pause();
        super.pause();
    }

    @Override
    public void release() {
        if(player == null) return;
        player.stop();
        player.release();
        player = null;
    }

    @Override
    protected void resume() {
        // A user pause or a stop blocks resuming. If no player is left after release, the current
        // station is prepared again from scratch.
        if(paused || isPlaying() || state == PlaybackState.STOPPED) return;
        if(player != null) {
            player.start();
            updateState(PlaybackState.PLAYING);
        }else{
            playCurrent();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
