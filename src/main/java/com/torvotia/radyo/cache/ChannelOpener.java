/*
 * Decides how a channel is opened: it may first hand the channel to a callback when an opening-ad
 * counter reaches its threshold. Otherwise it dispatches on the channel's player type to
 * PlayerActivity, an external browser or a web view built through a_3. The ad decision keeps its
 * counter under START_AD in default shared preferences, so every instance shares it. The instance
 * methods use the Context given to the constructor, and openInBrowser also needs that Context to
 * be a BaseActivity. The static openExternal serves callers that already hold a stream link and
 * tells them whether to keep playing in-app.
 */
package com.torvotia.radyo.cache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.PlayerActivity;
import com.torvotia.radyo.activities.base.BaseActivity;
import com.torvotia.radyo.activities.base.ChannelPlayerActivity;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.models.Config;

public class ChannelOpener {
    /**
     * Static, and set to PlayerActivity again before every in-app launch, so in-app launches
     * always target PlayerActivity.
     */
    private static Class playerClass = PlayerActivity.class;
    private Context context;

    /**
     * Receives the channel when an opening ad is due. Launching is then left to the implementer,
     * which also receives this opener and can call launchChannel itself.
     */
    public interface ChannelOpenCallback {
        void onChannelReady(ChannelOpener opener, Channel channel);
    }


    public ChannelOpener(Context context) {
        this.context = context;
    }

    public void showChannelWithAds(Channel channel, ChannelOpenCallback callback) {
        Config config = Config.fromSP(context);

        // Needs a saved config with adsOnOpen set, and uses the interstitial outer count as the
        // threshold. Both branches advance the same START_AD counter. When this check does not
        // fire, the next check sees the value it just stored.
        if (config != null && config.isAdsonOpen() && shouldShowStartAd(context, config.getAds().getAdsInter().getOuterCount())) {
            callback.onChannelReady(this, channel);
        }
        else if (channel.getOpenAds() > 0 && shouldShowStartAd(context, channel.getOpenAds())) {
            callback.onChannelReady(this, channel);
        }
        else
            launchChannel(channel);
    }


    // Counts channel openings; returns true and resets the counter once it reaches the threshold.
    public boolean shouldShowStartAd(Context context, int count) {
        // START_AD starts at 1. With count 3 the calls store 2 (false), then 3 (false), then find
        // 3, reset to 1 and return true, so every third call returns true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int currentValue = prefs.getInt("START_AD", 1);
        if (currentValue >= count) {
            // A count of 1 or less returns true on every call, because the stored value is never
            // below 1.
            prefs.edit().putInt("START_AD", 1).commit();
            return true;
        } else {
            prefs.edit().putInt("START_AD", ++currentValue).commit();
        }
        return false;
    }

    public void launchChannel(Channel channel) {
        // Comparing the constant with equals lets a null player type fall through to the in-app
        // player instead of throwing.
        if ("openbrowser".equals(channel.getPlayerType())) {
            openInBrowser(channel);
        } else if ("openAds".equals(channel.getPlayerType())) {
            openUrl(channel.getStreamUrl());
        } else if ("webplayer".equals(channel.getPlayerType())) {
            try {
                new com.thefinestartist.finestwebview.a_2.a_3(context)
                        .f(true)
                        .a(true)
                        .c(true)
                        .e(true)
                        .b(true)
                        .d(true)
                        .i(true)
                        .h(true)
                        .g(true)
                        .j(true)
                        .a(channel.getStreamUrl());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            playerClass = PlayerActivity.class;
            Intent intent = new Intent(context, playerClass);
            // The channel travels to PlayerActivity as a JSON string under the extra key
            // "channel".
            intent.putExtra("channel", channel.toJson());
            context.startActivity(intent);
        }
    }

    private void openInBrowser(Channel channel) {
        if (channel == null || context == null)
            return;
        // Throws ClassCastException when the context is not a BaseActivity.
        BaseActivity activity = (BaseActivity) context;
        StreamResolver resolver = new StreamResolver(activity);
        resolver.playChannel(channel, new StreamResolver.Callback() {
            @Override
            public void onError(String errorMessage) {
                Toast.makeText(context, context.getString(R.string.streamError), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                Toast.makeText(context, context.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUrlResolved(String url) {
                try {
                    // A failure to open the resolved URL, such as no app handling it, is caught
                    // and shown as a toast with the exception message.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Returns true when the channel is played by the built-in player; otherwise opens it externally.
    public static boolean openExternal(Channel channel, BaseActivity context, String streamlink) {
        // Switching on a null player type throws NullPointerException. An unlisted type returns
        // false without opening anything.
        switch (channel.getPlayerType()) {
            case "vitamio":
            case "defaultplayer":
                return true;
            case "openAds":
            case "openbrowser":
                startBrowser(context, streamlink);
                // Finishes the player screen so it does not stay behind the external view. Other
                // host activities stay open.
                if (context instanceof ChannelPlayerActivity)
                    context.finish();
                break;
            case "webplayer":
                openWebView(context, streamlink);
                if (context instanceof ChannelPlayerActivity)
                    context.finish();
                break;
        }
        return false;
    }

    private static void startBrowser(Context context, String streamlink) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(streamlink));
        // Nothing is caught here, so a missing handler for the link surfaces in the caller.
        context.startActivity(intent);
    }

    private static void openWebView(Context context, String streamlink) {
        com.thefinestartist.finestwebview.a_2.a_3 builder = new com.thefinestartist.finestwebview.a_2.a_3(context);
        builder.a(streamlink);
    }

    public void openUrl(String streamUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(streamUrl));
        context.startActivity(intent);
    }
}
