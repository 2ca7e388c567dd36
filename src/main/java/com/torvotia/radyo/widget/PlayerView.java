/*
 * Card-shaped player bar that mirrors playback state by implementing
 * RadioService.PlayerStateListener. It shows the station's logo and name while loading, a status
 * line for loading, playing, paused, error or stream metadata, and it drives the embedded
 * PlayStopButton. Child views are bound after inflation, and the callbacks guard against views
 * that were not found. Metadata text is remembered, so a later onPrepared shows it instead of the
 * generic playing status. When playback stops, the card slides down by the player height.
 */
package com.torvotia.radyo.widget;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.cache.ConfigUtils;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.vendor.radio.RadioService;
import com.squareup.picasso.Picasso;

public class PlayerView extends CardView implements RadioService.PlayerStateListener {

    private ImageView logoView;
    private ImageView shareButton;

    private TextView statusView;
    private TextView stationNameView;

    private PlayStopButton playStopButton;

    private PlayStopButton.PlayStopListener playButtonListener;

    /**
     * Last text from onMetadata; while non-null it replaces the default playing text when
     * playback starts.
     */
    private String statusMessage = null;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        logoView = (ImageView) findViewById(R.id.imageview_station_logo);
        shareButton = (ImageView) findViewById(R.id.imageview_player_share);

        stationNameView = (TextView) findViewById(R.id.textview_station);
        statusView = (TextView) findViewById(R.id.textview_station_status);
        playStopButton = (PlayStopButton) findViewById(R.id.layout_play_stop);
    }

    @Override
    public void onPrepared() {

        // isNotReady also checks the share button, so a layout without it suppresses the playing
        // status and the pause icon as well.
        if (isNotReady()) {
            return;
        }

        // statusMessage can be an empty string stored by onMetadata, in which case the status line
        // is set to empty text here.
        if (statusMessage != null) {
            showStatusText(statusMessage);
        } else {
            showStatus(R.string.status_playing);
        }

        if (playStopButton != null) {
            playStopButton.showPauseIcon();
        }
    }

    @Override
    public void onLoading(Station station) {
        if (isNotReady() || station == null) {
            return;
        }

        bindStation(station);

        showStatus(R.string.loading);

        // No separate null check is needed because isNotReady has already confirmed
        // playStopButton.
        playStopButton.showLoading();
    }

    private void bindStation(Station station) {
        // Premium users see the station's own thumb image loaded from its URL; every other user
        // gets the bundled image_radio drawable.
        if (ConfigUtils.isPremiumUser(getContext())) {
            // URL Based images. Show the image according to its thumb field

            Picasso.with(getContext())
                    .load(station.getThumb())
                    .into(logoView);
        } else {
            Picasso.with(getContext())
                    .load(R.drawable.image_radio)
                    .into(logoView);
        }

        stationNameView.setText(station.getName());
    }

    private void showStatus(int stringRes) {
        if (getContext() != null) {
            showStatusText(getContext().getString(stringRes));
        }
    }

    private void showStatusText(String status) {

        if (statusView != null) {
            statusView.setText(status);
            // Selecting the TextView starts marquee scrolling when the layout gives the text a
            // marquee ellipsize, which needs the view selected.
            statusView.setSelected(true);
        }
    }

    @Override
    public void onError(String error) {
        if (playStopButton != null) {
            playStopButton.showPlayIcon();
        }

        // The error argument is not displayed; the status line uses a fixed resource string.
        showStatus(R.string.status_error);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        if (playStopButton != null) {
            playStopButton.setPlaying(isPlaying);
        }

        // This replaces any metadata text on screen with the plain playing or paused text, while
        // statusMessage stays set for the next onPrepared.
        showStatus(isPlaying ? R.string.status_playing : R.string.status_paused);
    }

    @Override
    public void onMetadata(String status) {
        // Stored even when null or empty, so a null call clears the remembered text, while only
        // non-empty text updates the view right away.
        statusMessage = status;

        if (status != null && !status.isEmpty()) {
            showStatusText(status);
        }
    }

    @Override
    public void onPlaybackStopped() {
        // Slides the card down by the player_size dimension over 800 ms. Translation offsets only
        // the drawing, so the view keeps its layout space.
        animate()
                .translationY(getResources().getDimensionPixelOffset(R.dimen.player_size))
                .setDuration(800);
    }

    public void setPlayButtonListener(PlayStopButton.PlayStopListener listener) {
        this.playButtonListener = listener;

        // Reaches the button only once inflation has bound playStopButton; bindViews does not pass
        // on a listener stored earlier.
        if (playStopButton != null) {
            playStopButton.setPlayButtonListener(listener);
        }
    }

    private boolean isNotReady() {
        // Returns true if any of these four views is missing; logoView is not part of the check.
        return shareButton == null
                || playStopButton == null
                || statusView == null
                || stationNameView == null;
    }

    public void setShareListener(OnClickListener listener) {
        if (shareButton == null) {
            return;
        }

        shareButton.setOnClickListener(listener);
        // A null listener clears the handler and also disables the share button.
        shareButton.setEnabled(listener != null);
    }
}
