/*
 * Common base for the screens. It sets up the up button, loads banner and interstitial ads, and
 * hands out the application's analytics tracker. The banner found by loadBannerAd is kept so the
 * lifecycle methods at the end can pause, resume and destroy it. playChannelWithAd reads the ad
 * config saved in shared preferences and either opens the channel directly or routes through
 * showInterstitial first.
 */
package com.torvotia.radyo.activities.base;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.torvotia.radyo.App;
import com.torvotia.radyo.R;
import com.torvotia.radyo.cache.ChannelOpener;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.models.Config;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.Tracker;

/**
 * Base of every screen: the up button, the banner and interstitial ads, and the app's tracker.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The banner of the current layout, or null when the layout has none.
     */
    private AdView adView;

    protected void enableHomeUp() {
        ActionBar actionBar = getSupportActionBar();
        // A screen without an action bar simply gets no up button.
        if (actionBar == null) return;
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    protected void initAds(String appId) {
        MobileAds.initialize(this, appId);
    }

    /**
     * Loads a banner into the layout's R.id.adView. A layout without one shows no banner.
     */
    protected void loadBannerAd(String unitId) {
        adView = (AdView) findViewById(R.id.adView);
        // The view is kept even when unitId is null, so it is still paused, resumed and destroyed
        // with the activity.
        if (adView == null || unitId == null) return;
        adView.setAdUnitId(unitId);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows an interstitial, then opens the channel once it closes. A failed load, or an inactive
     * interstitial in the config, opens the channel at once.
     */
    public void playChannelWithAd(final ChannelOpener opener, final Channel channel) {
        Config config = Config.fromSP(this);
        // With no saved config, the ad is skipped and playback starts at once.
        if (config == null || !config.getAds().getAdsInter().isActive()) {
            opener.launchChannel(channel);
            return;
        }

        showInterstitial(config.getAds().getAdsInter().getUnitId(), new Runnable() {
            @Override
            public void run() {
                opener.launchChannel(channel);
            }
        });
    }

    /**
     * Loads an interstitial and shows it, then runs next once it closes or fails to load.
     */
    protected void showInterstitial(String unitId, final Runnable next) {
        // Each call builds a new interstitial, which is shown as soon as it has loaded.
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(unitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // next runs on a failed load too, so a missing ad does not hold up the follow-up
                // action.
                next.run();
            }

            @Override
            public void onAdClosed() {
                next.run();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public Tracker getTracker() {
        return ((App) getApplication()).getTracker();
    }

    @Override
    protected void onPause() {
        // The banner pauses before the activity does and resumes after it, in the same order as
        // the lifecycle.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner together with the activity.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }
}
