/*
 * Fetches the remote Config and keeps the user-type and ad-counter values that decide when
 * interstitial ads appear. fetchConfig saves the downloaded config and then reports the stored
 * user type. The ad helpers read the saved config back with Config.fromSP and compare it against
 * counters in default shared preferences. TV and radio ads use separate counters, ADS_COUNTER and
 * RADIO_ADS_COUNTER, and the code here lowers them only through their setters.
 */
package com.torvotia.radyo.cache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.SplashActivity;
import com.torvotia.radyo.models.Config;

import cz.msebera.android.httpclient.Header;

public class ConfigUtils {

    // Downloads the config; retries on invalid data and offers a retry dialog on network errors.
    public static void fetchConfig(final Context context, final UserTypeCallback callback) {
        com.loopj.android.http.AsyncHttpClient mClient = new com.loopj.android.http.AsyncHttpClient();
        // 50*60*60 = 180000, which the client takes as milliseconds: three minutes for connecting
        // and three for the response.
        mClient.setConnectTimeout(50*60*60);
        mClient.setResponseTimeout(50*60*60);
        ConfigUtils.getUserType(context);
        mClient.get("http://config-host.example/tv/config.php?app=APP_ID", new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset. A null result from
                // Config.fromJson counts as unusable data, and the code shows a toast and sends a
                // new request right away.
                Config config = Config.fromJson(new String(responseBody));
                if(config != null) {
                    config.save(context);
                    // Reports the userType read from default preferences after the config is
                    // saved. The value is -1 when none is stored.
                    callback.onUserType(ConfigUtils.getUserType(context));
                } else {
                    Toast.makeText(context, context.getString(R.string.error_data), Toast.LENGTH_SHORT).show();
                    ConfigUtils.fetchConfig(context, callback);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The dialog cannot be cancelled, so its only way out is the retry button, which
                // starts a fresh fetchConfig with the same callback.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.error_networking_title))
                        .setMessage(context.getString(R.string.error_networking))
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.try_again), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fetchConfig(context, callback);
                            }
                        });
                // The context must be a SplashActivity. When it is no longer active, no dialog
                // appears and the callback is not called for this attempt.
                SplashActivity activity = (SplashActivity) context;
                if (activity.isActive) {
                    builder.show();
                }
            }
        });
    }

    public static int getUserType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("userType", -1);
    }

    public static boolean isPremiumUser(Context context) {
        // Only type 2 counts as premium. The default -1 counts as not premium.
        return getUserType(context) == 2;
    }

    public static boolean isNotPremiumUser(Context context) {
        int t = getUserType(context);
        return t != 2;
    }

    public static void setAdsCounter(int count, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ADS_COUNTER", count).commit();
    }

    public static int getAdsCounter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("ADS_COUNTER", 0);
    }

    public static boolean shouldShowAd(Context context) {
        int current = ConfigUtils.getAdsCounter(context);
        Config config = Config.fromSP(context);
        if (config == null) return false;
        Log.e("ConfigUtils", "shouldShow: " + current + " threshold: " + config.getAds().getAdsInter().getOuterCount());
        // True once ADS_COUNTER reaches the interstitial outer count while the interstitial is
        // active. For example, an outer count of 4 needs a counter of 4 or more. Without a saved
        // config it is false.
        return current >= config.getAds().getAdsInter().getOuterCount() && config.getAds().getAdsInter().isActive();
    }

    public static boolean shouldShowAdAfterWatch(Context context, long userWatched) {
        int count = ConfigUtils.getAdsCounter(context);
        Config config = Config.fromSP(context);
        // Returns false whenever ads are shown on opening, so watch-based interstitials and
        // opening ads are not both used.
        if (config == null || config.isAdsonOpen()) {
            return false;
        } else {
            Config.AdsBean.AdsInterBean adsInter = config.getAds().getAdsInter();
            Log.e("ConfigUtils", "outerCounter: " + count +
                    "\nuserWatched: " + userWatched + " treshold: " + adsInter.getOuterCount());
            return
                    adsInter.isActive() &&
                    count >= adsInter.getOuterCount() &&
                    userWatched >= adsInter.getDuration();
        }
    }

    public static void incrementAdsCounter(Context context) {
        int current = ConfigUtils.getAdsCounter(context);
        Config config = Config.fromSP(context);
        // The counter advances only while a config is saved. Before the first successful fetch,
        // calls do nothing.
        if (config != null) {
            current++;
            Log.e("UTILS", "COUNT: " + current);
            ConfigUtils.setAdsCounter(current, context);
        }
    }

    public static void setRadioAdsCounter(int count, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("RADIO_ADS_COUNTER", count).commit();
    }

    public static int getRadioAdsCounter(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("RADIO_ADS_COUNTER", 0);
    }

    public static boolean shouldShowRadioAd(Context context) {
        int current = ConfigUtils.getRadioAdsCounter(context);
        Config config = Config.fromSP(context);
        if (config == null) return false;
        Log.e("UTILS", "shouldShow: " + current + " threshold: " + config.getAds().getAdsRadioInter().getOuterCount()) ;
        // Compares against the radio interstitial's view-item value. The log line prints its outer
        // count instead.
        return current >= config.getAds().getAdsRadioInter().getViewItem() && config.getAds().getAdsRadioInter().isActive();
    }

    public static void incrementRadioAdsCounter(Context context) {
        int current = ConfigUtils.getRadioAdsCounter(context);
        Log.e("ConfigUtils", "count: " + current);
        // Advances regardless of whether a config exists.
        ConfigUtils.setRadioAdsCounter(++current, context);
    }

    /**
     * Receives the stored user type once fetchConfig has saved a valid config.
     */
    public static abstract class UserTypeCallback {
        public abstract void onUserType(int type);
    }
}
