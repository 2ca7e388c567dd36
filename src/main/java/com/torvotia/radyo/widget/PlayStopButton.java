/*
 * Compound play/stop control that switches between a progress spinner and a play or pause icon,
 * and forwards clicks on the whole frame to a PlayStopListener. Its two child views are looked up
 * only in onFinishInflate, so the control is meant to be inflated from a layout containing both
 * ids. When created in code, the children stay null, the null-checked methods do nothing, and no
 * click handler is attached.
 */
package com.torvotia.radyo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvotia.radyo.R;

public class PlayStopButton extends FrameLayout {

    private ProgressBar progressBar;
    private ImageView icon;

    private PlayStopListener listener;

    /**
     * Created once and attached to the frame. It reads the listener field at click time, so
     * setPlayButtonListener can replace or clear the listener later without rebinding.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener == null) {
                return;
            }

            listener.onPlayStopClicked();
        }
    };

    public interface PlayStopListener {
        void onPlayStopClicked();
    }

    public PlayStopButton(Context context) {
        super(context);
    }

    public PlayStopButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayStopButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayStopButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bindViews must run first, because setupClickListener attaches the handler only when the
        // icon was found.
        bindViews();
        setupClickListener();
    }

    /**
     * Hides the icon and shows the spinner; setPlaying, showPauseIcon and showPlayIcon each switch
     * them back.
     */
    public void showLoading() {
        setLoading(true);
    }

    /**
     * Only shows either loading animation or icon with specified drawable
     *
     * @param isLoading Loading animation if true else hide animation and show icon
     */
    private void setLoading(boolean isLoading) {

        // Always check for nullability to prevent NullPointerException situations
        if (progressBar != null) {
            // GONE, unlike INVISIBLE, also removes the hidden view from measurement, so only the
            // visible child counts toward the frame's size.
            progressBar.setVisibility(isLoading ? VISIBLE : GONE);
        }

        if (icon != null) {
            icon.setVisibility(isLoading ? GONE : VISIBLE);
        }
    }

    private void setupClickListener() {
        if (icon != null) {
            icon.requestFocus();
            // The handler is set on the frame, not on the icon, so a tap anywhere in the frame
            // reaches the listener.
            this.setOnClickListener(clickListener);
        }
    }

    private void bindViews() {
        icon = (ImageView) findViewById(R.id.imageview_play_stop);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_play_stop);
    }

    public void setPlaying(boolean isPlaying) {
        // Reset visibilities
        setLoading(false);

        // Requires icon to have been bound by inflation, since it is used here without a null
        // check.
        if (isPlaying) {
            // Set pause icon
            icon.setImageResource(R.drawable.ic_pause);
        } else {
            // Set play icon
            icon.setImageResource(R.drawable.ic_play);
        }
    }

    public void showPauseIcon() {
        // Reset visibilities
        setLoading(false);

        if (icon != null) {
            icon.setImageResource(R.drawable.ic_pause);
        }
    }

    public void showPlayIcon() {
        // Reset visibilities
        setLoading(false);

        if (icon != null) {
            icon.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * A null listener is allowed; clicks are then ignored by the guard in clickListener.
     */
    public void setPlayButtonListener(PlayStopListener listener) {
        this.listener = listener;
    }
}
