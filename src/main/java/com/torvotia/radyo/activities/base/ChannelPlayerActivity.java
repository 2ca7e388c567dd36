/*
 * Base player screen for a single TV channel. onCreate decodes the channel, builds the views and
 * opens the stream, while the subclass supplies the video player through playUrl, resetPlayer and
 * play. Picking another channel in the side list resets the player and runs the stream resolution
 * again for the new channel. Favourite toggles are stored and broadcast to MainActivity. The
 * MediaPlayerControl part reports a live stream that can pause but not seek, and back counts the
 * watch towards an interstitial shown before closing.
 */
package com.torvotia.radyo.activities.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.MainActivity;
import com.torvotia.radyo.adapters.FavoriteChannelAdapter;
import com.torvotia.radyo.cache.ChannelOpener;
import com.torvotia.radyo.cache.ConfigUtils;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.cache.StreamResolver;
import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.models.Config;

/**
 * Base of the channel player. Reads the channel from the "channel" extra (Gson JSON), resolves its
 * stream with StreamResolver and hands the URL to playUrl. A list of the loaded channels switches
 * channel or toggles a favourite. A stream that cannot be resolved shows a toast and closes.
 */
public abstract class ChannelPlayerActivity extends BaseActivity implements MediaController.MediaPlayerControl, FavoriteChannelAdapter.FavoriteChannelListener {
    /**
     * The channel on screen. onChannelSelected replaces it before the new stream is resolved, and
     * the resolver callbacks and logError read it.
     */
    protected Channel currentChannel;
    /**
     * Shown and hidden together with the channel list by tapListener.
     */
    protected MediaController playerOverlay;
    /**
     * Set by the subclass once a stream has been shown; only then does closing count towards the
     * watch-time interstitial.
     */
    protected boolean streamShown = false;

    private View progressBar;
    private RecyclerView channelList;
    private FavoriteChannelAdapter channelAdapter;
    private FavoritesDbAdapter favoriteStore;
    /**
     * When the screen opened, in milliseconds. On back it gives the watch time, and it is not
     * reset when the channel is switched.
     */
    private long openedAt;

    /**
     * A tap on the video shows or hides the controls together with the channel list.
     */
    protected View.OnTouchListener tapListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The list's current visibility decides both changes, so the controls and the list
                // stay in step.
                boolean show = channelList.getVisibility() != View.VISIBLE;
                channelList.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show)
                    playerOverlay.show();
                else
                    playerOverlay.hide();
            }
            // Consumes every touch, so the view below does not react to it.
            return true;
        }
    };

    protected abstract void playUrl(String url);

    protected abstract void resetPlayer();

    /**
     * Returns the layout of the player.
     */
    protected abstract int getLayoutId();

    public abstract void play();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gson returns null for a missing extra, which closes the screen before any view is built.
        currentChannel = new Gson().fromJson(getIntent().getStringExtra("channel"), Channel.class);
        if (currentChannel == null) {
            finish();
            return;
        }
        // Read from the default preferences on each opening; it is false when the setting was
        // never stored.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_fullscreen", false))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        openedAt = System.currentTimeMillis();
        favoriteStore = new FavoritesDbAdapter(this);
        // The views come first because openChannel selects the channel in the list adapter.
        initViews();
        openChannel(currentChannel);
    }

    protected void initViews() {
        setContentView(getLayoutId());

        playerOverlay = new MediaController(this);
        progressBar = findViewById(R.id.progressBar);

        channelList = (RecyclerView) findViewById(R.id.recycler_channels);
        // The list shows DataStore's channels as loaded at this moment.
        channelAdapter = new FavoriteChannelAdapter(this, DataStore.getChannels(), R.layout.item_player_channel);
        channelAdapter.setListener(this);
        channelList.setLayoutManager(new LinearLayoutManager(this));
        channelList.setAdapter(channelAdapter);
    }

    private void openChannel(Channel channel) {
        // Marks the row and shows progress before the resolver is asked.
        channelAdapter.selectChannel(channel);
        setLoading(true);

        new StreamResolver(this).playChannel(channel, new StreamResolver.Callback() {
            @Override
            public void onStart() {
                setLoading(true);
            }

            @Override
            public void onUrlResolved(String url) {
                // Only when ChannelOpener.openExternal returns true is the URL played in this
                // screen.
                if (ChannelOpener.openExternal(currentChannel, ChannelPlayerActivity.this, url))
                    playUrl(url);
            }

            @Override
            public void onError(String errorMessage) {
                // The failure is logged with the current channel's title, then the screen closes.
                logError();
                Toast.makeText(ChannelPlayerActivity.this, R.string.streamError, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onChannelSelected(Channel c) {
        // Picking the playing channel again is ignored, so its stream does not restart.
        if (c.equals(currentChannel))
            return;
        // The old stream is stopped before currentChannel changes, then the new one is resolved.
        resetPlayer();
        currentChannel = c;
        openChannel(c);
    }

    /**
     * Stores the toggle and tells MainActivity's tabs through MainActivity.refreshAction.
     */
    @Override
    public void onFavoriteChanged(Channel channel, boolean favorite) {
        favoriteStore.saveChannel(channel);

        Intent intent = new Intent(MainActivity.refreshAction);
        // The channel travels as JSON so the receiver can rebuild it.
        intent.putExtra("channel", channel.toJson());
        intent.putExtra("favorite", favorite);
        sendBroadcast(intent);
    }

    protected void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * The video view is black until the stream is prepared; a background left on it would cover
     * the picture.
     */
    protected void handleBackground() {
        findViewById(R.id.videoView).setBackgroundColor(Color.TRANSPARENT);
    }

    protected void logError() {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Player")
                .setAction("streamError")
                .setLabel(currentChannel.getTitle())
                .build());
    }

    /**
     * Each close after a watched stream counts; once the config's count and watch time are
     * reached, an interstitial is shown before the player closes.
     */
    @Override
    public void onBackPressed() {
        Config config = Config.fromSP(this);
        // Nothing counts when no stream was shown or no config is saved; back then just closes the
        // screen.
        if (streamShown && config != null) {
            ConfigUtils.incrementAdsCounter(this);
            if (ConfigUtils.shouldShowAdAfterWatch(this, System.currentTimeMillis() - openedAt)) {
                // The counter starts over once an ad is due.
                ConfigUtils.setAdsCounter(0, this);
                // finish runs after the ad closes or fails to load, in place of the default back
                // handling.
                showInterstitial(config.getAds().getAdsInter().getUnitId(), new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
                // Returning here skips super.onBackPressed, so the screen closes only through the
                // Runnable.
                return;
            }
        }
        super.onBackPressed();
    }


    @Override
    public void start() {
        play();
    }

    @Override
    public int getBufferPercentage() {
        // A live stream reports no buffering, no seeking and no audio session id.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
