// Stand-in for the Google Mobile Ads SDK: a full-screen ad. Nothing is drawn. loadAd reports the
// ad as loaded, and show() counts it and reports it opened and then closed, each callback posted
// on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /**
     * Number of interstitials shown by all instances, for tests to read.
     */
    public static int shownCount = 0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This always succeeds and does not check whether an ad unit ID was set; the real SDK throws
     * without one and can report a failed load.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does nothing until an ad is loaded. A shown ad is used up, so the next one needs a new
     * loadAd.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        shownCount++;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdOpened();
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) adListener.onAdClosed();
            }
        });
    }
}
