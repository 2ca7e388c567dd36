/*
 * Plays a station's stream through libVLC for the radio service. startStream requests audio focus,
 * creates one LibVLC instance lazily and a fresh MediaPlayer for each stream, and registers a
 * RadioEventListener that feeds updateState. Metadata changes on the media are sent to the
 * listeners as trimmed now-playing text. Players being replaced or stopped are released on a
 * separate thread so the caller does not wait. If LibVLC cannot load, the service is told through
 * onVlcFailed; if starting a stream throws, it retries once with the station's alternate url
 * before reporting an error.
 */
package com.torvotia.radyo.vendor.radio;

import android.media.AudioManager;
import android.net.Uri;
import android.widget.Toast;

import com.torvotia.radyo.R;
import com.torvotia.radyo.models.Station;

import java.io.IOException;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class VlcController extends PlaybackController implements AudioManager.OnAudioFocusChangeListener {

    private LibVLC libVlc;
    private MediaPlayer mediaPlayer;

    public VlcController(RadioService radioService) {
        super(radioService);
    }

    @Override
    protected boolean initPlayer() {
        // LibVLC is created once and reused; only the MediaPlayer is replaced for each stream.
        if (libVlc == null) {
            RadioLog.logError("VLCController", "Creating new LibVLC instance...");
            try {
                libVlc = new LibVLC(service);
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();

                RadioLog.logError("VLCController", "Failed to load vlc, using alternative mediaplayer");
                return false;
            }

        } else {
            RadioLog.logError("VLCController", "LibVLC already initialized.");
        }

        //Check if there is previous mMediaPlayer ->

        if (mediaPlayer != null) {
            RadioLog.logError("VLCController", "Found existing mMediaPlayer (" + mediaPlayer + "). Discarding async before creating new one.");
            // Releasing on another thread means initPlayer does not wait for the old player to
            // stop, and clearing the field stops later calls from touching a player being
            // released.
            stopAsync(mediaPlayer);
            mediaPlayer = null;
        }

        RadioLog.logError("VLCController", "Creating new MediaPlayer instance...");
        mediaPlayer = new MediaPlayer(libVlc);
        mediaPlayer.setEventListener(new RadioEventListener(this));
        return true;
    }

    public void stopAsync(MediaPlayer mediaPlayer) {
        RadioLog.logError("VLCController", "Async stop started...");

        // A null player is accepted, so stop, release and destroy can call this when no player
        // exists.
        if (mediaPlayer == null) return;

        new Thread(new MediaPlayerReleaser(mediaPlayer), "MediaPlayerReleaseThread").start();
    }

    @Override
    public void startStream(Station station, boolean isFromAlternateUrl) {

        try {

            requestFocus();

            if (!initPlayer()) {
                if (service != null) {
                    // When libVLC fails, the station is passed to the service and no retry happens
                    // here.
                    service.onVlcFailed(station);
                }
                return;
            }

            Media media = createMedia(station, isFromAlternateUrl);

            mediaPlayer.setMedia(media);
            mediaPlayer.play();

        } catch (Exception e) {
            // Only IOExceptions are shown to the user, but every exception leads to the retry
            // below.
            if (e instanceof IOException) {
                Toast.makeText(service, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();

            //On failure retry once with the alternate url
            if (!isFromAlternateUrl) {
                // Example: if setting up getUrl() throws, one call with getUrlAlt() follows; if
                // that also throws, error_data_source is reported, so there are at most two
                // attempts.
                startStream(station, true);
            } else {
                listeners.onError(service.getString(R.string.error_data_source));
            }
        }
    }

    @Override
    public void stop() {

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Audio stops here at once, while the releaser's own stop and release run off this
            // thread.
            mediaPlayer.stop();
        }

        stopAsync(mediaPlayer);
        mediaPlayer = null;

        super.stop();
    }

    /**
     * Pauses libVLC itself, as MediaPlayerController does its player, then reports the pause.
     */
    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.pause();
    }

    @Override
    public void release() {
        // Unlike destroy, this keeps the LibVLC instance for the next initPlayer.
        stopAsync(mediaPlayer);
        mediaPlayer = null;

        super.release();
    }

    private Media createMedia(Station station, boolean isFromAlternateUrl) {

        // The alternate url is used only on startStream's retry path.
        String url = isFromAlternateUrl ? station.getUrlAlt() : station.getUrl();

        Media media = new Media(libVlc, Uri.parse(url));

        // Only MetaChanged is handled; other media events fall through the switch.
        media.setEventListener(new Media.EventListener() {

            @Override
            public void onEvent(VLCEvent vlcEvent) {
                handleEvent((Media.Event) vlcEvent);
            }

            public void handleEvent(Media.Event event) {
                switch (event.type) {
                    case Media.Event.MetaChanged:
                        updateMetadata();
                        break;
                }
            }
        });

        return media;
    }

    /**
     * Reads NowPlaying from whatever media the current player holds; with no player or no media
     * nothing is sent, and a null value is passed on as null.
     */
    private void updateMetadata() {
        if (mediaPlayer != null && mediaPlayer.getMedia() != null) {
            RadioLog.logError("VlcController", "On META: " + mediaPlayer.getMedia().getMeta(Media.Meta.NowPlaying));

            String meta = mediaPlayer.getMedia().getMeta(Media.Meta.NowPlaying);

            if (meta != null) {
                meta = meta.trim();
            }

            listeners.onMetadata(meta);

        }
    }

    public void destroy() {
        try {
            stopAsync(mediaPlayer);
            // Also releases LibVLC; if it was never created, the resulting exception is caught and
            // printed.
            libVlc.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPlaying() {
        // Uses the tracked playback state rather than asking the player, so this stays false until
        // a Playing event has been reported.
        return this.state == PlaybackState.PLAYING;
    }

    @Override
    protected void resume() {
        //Do not resume if paused by user
        if (paused || isPlaying() || state == PlaybackState.STOPPED) {
            return;
        }

        //If MediaPlayer is not created it has been killed by force. Recreate with current station.
        if (mediaPlayer == null || mediaPlayer.isPlaying()) {
            playCurrent();
        } else {
            //If playback is just paused due to loss of audiofocus resume it
            mediaPlayer.play();
        }
    }
}
