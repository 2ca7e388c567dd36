/*
 * Runs the main screen: it builds the tab set from the stored Config, downloads the channel list,
 * and opens channels from taps, reminders and push notifications. The load path is onCreate,
 * setupTabs, downloadChannels, parseChannelData on a background thread, then distributeChannels,
 * which marks the load done and calls selectInitialChannel. canOpenReminder reads loadState.
 * pendingChannel, mirrored in the "open_channel" preference, holds a notification's channel until
 * the list is ready. Favorite changes reach the channels and favorites tabs through ChannelAdapter
 * callbacks and through refreshAction broadcasts.
 */
package com.torvotia.radyo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.base.DrawerActivity;
import com.torvotia.radyo.adapters.ChannelAdapter;
import com.torvotia.radyo.cache.ChannelOpener;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.cache.ErrorViewHelper;
import com.torvotia.radyo.cache.JsonParser;
import com.torvotia.radyo.favorites.FavoritesDbAdapter;
import com.torvotia.radyo.fragments.BaseFragment;
import com.torvotia.radyo.fragments.CategoryFragment;
import com.torvotia.radyo.fragments.ChannelFragment;
import com.torvotia.radyo.fragments.ChannelListFragment;
import com.torvotia.radyo.fragments.FavoritesFragment;
import com.torvotia.radyo.fragments.NewsFragment;
import com.torvotia.radyo.fragments.StreamingFragment;
import com.torvotia.radyo.models.Category;
import com.torvotia.radyo.models.Channel;
import com.torvotia.radyo.models.Config;
import com.torvotia.radyo.models.NotificationConfig;
import com.torvotia.radyo.vendor.radio.RadioLog;
import com.google.gson.Gson;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import cz.msebera.android.httpclient.Header;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends DrawerActivity implements ChannelAdapter.ChannelListener, ChannelOpener.ChannelOpenCallback, OneSignal.NotificationOpenedHandler {
    /**
     * Action that favoriteReceiver listens for. Senders put the channel as Gson JSON under
     * "channel" and the new state under "favorite".
     */
    public static String refreshAction = "REFRESH_UI";

    private Config config;
    /**
     * Read by canOpenReminder: 0 while the request runs, 1 after distributeChannels, 2 after a
     * failed request or a body that does not parse as JSON.
     */
    private int loadState = 0;
    /**
     * Id of the channel to open once the list loads; 0 means none.
     */
    private int pendingChannel = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null config ends the activity before any tab, ad or receiver is set up.
        config = Config.fromSP(this);
        if (config == null) {
            Toast.makeText(this, getString(R.string.error_networking_restart), Toast.LENGTH_SHORT).show();

            finish();
            return;
        }

        // A channel from a notification opened earlier opens once the list arrives.
        pendingChannel = PreferenceManager.getDefaultSharedPreferences(this).getInt("open_channel", 0);
        setupTabs();
        if (viewPager != null)
            viewPager.setCurrentItem(Integer.valueOf(getPreference("pref_startup_tab", "0")), true);

        initAds(config.getAds().getAppId());
        loadBannerAd(config.getAds().getAdsBanner().getUnitId());
        setupRateDialog();

        subscribeToNotifications();
        showUpdateDialog();

        // Registers this activity so that notificationOpened runs when a push notification is
        // tapped.
        OneSignal.startInit(this).setNotificationOpenedHandler(this).init();

        // Registered once, as onDestroy unregisters once; it also hears stars toggled while this
        // activity is in the background.
        IntentFilter filter = new IntentFilter();
        filter.addAction(refreshAction);
        if (favoriteReceiver != null) registerReceiver(favoriteReceiver, filter);
    }

    /**
     * Writes the pending channel synchronously with commit; passing 0 clears it.
     */
    public void saveOpenChannel(int channel) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("open_channel", channel);
        ed.commit();
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        OSNotificationAction.ActionType action = result.action.type;
        JSONObject additionalData = result.notification.payload.additionalData;
        // Only the payload's "channel" int is used. If that key is missing or is not an int, the
        // pending channel is reset to 0 in memory and in preferences. The channel is not opened
        // here.
        if (additionalData != null) {
            try {
                pendingChannel = additionalData.getInt("channel");
                saveOpenChannel(pendingChannel);
            } catch (Exception e) {
                pendingChannel = 0;
                saveOpenChannel(0);
            }
        }
    }

    /**
     * Shows the update notice that the config drives. With update_type "onetime" it runs when the
     * stored "onetimeval" differs from update_key, and the key is saved before the dialog shows.
     * For example, key k2 after a stored k1 shows the dialog once, and later launches with k2 skip
     * it. Any other type shows it whenever the installed version name differs from update_version,
     * such as 1.2 against 1.3.
     */
    private void showUpdateDialog() {
        try {
            boolean isUpdate = config.getIsUpdate();
            final String update_msg = config.getUpdate_msg();
            final String update_url = config.getUpdate_url();
            String update_version = config.getUpdate_version();
            String update_type = config.getUpdate_type();
            String update_key = config.getUpdate_key();

            String curversionname = ErrorViewHelper.getVersionName(this);

            boolean oneTime = update_type.equalsIgnoreCase("onetime");
            boolean run = true;
            if (isUpdate) {
                if (oneTime) {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    run = !sp.getString("onetimeval", "").equalsIgnoreCase(update_key);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putString("onetimeval", update_key);
                    ed.commit();
                } else
                    run = !curversionname.equalsIgnoreCase(update_version);
            }

            // Nothing is shown when updates are off or the check said to skip.
            if (!isUpdate || !run) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("CANLI TV");
            builder.setMessage(update_msg)
                    .setCancelable(false)
                    .setPositiveButton("tamam", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            // A non-empty URL opens in a viewer and this activity finishes; an
                            // empty URL only closes the dialog.
                            if (!update_url.equalsIgnoreCase("")) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(update_url));
                                startActivity(i);
                                finish();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    });
            if (oneTime) {
                builder.setNegativeButton("iptal",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
            }
            builder.setIcon(R.mipmap.ic_launcher);
            builder.create().show();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (WindowManager.BadTokenException ex) {
            ex.printStackTrace();
        }
    }

    private void subscribeToNotifications() {
        // Runs only until the flag is stored, so later launches skip it.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("subscribed_to_notifications", false)) {
            NotificationConfig nc = new NotificationConfig();
            nc.setAllNotifications(true);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("subscribed_to_notifications", true).commit();
        }
    }

    private void setupTabs() {
        // Tab order matters here. onFavoriteToggled and favoriteReceiver address indices 0 and 2,
        // which in the else branch are the channels and favorites tabs. Only the else branch
        // downloads the channel list.
        if (config.isRahim()) {
            addTab(StreamingFragment.newInstance(R.layout.fragment_streaming), "Şuanda Yayında");
            addTab(ChannelListFragment.newInstance(R.layout.fragment_base), "Yayın akışı");
        } else {
            addTab(ChannelFragment.newInstance(R.layout.fragment_channels), "Kanallar");
            addTab(CategoryFragment.newInstance(R.layout.fragment_categories), "Kategori");
            addTab(FavoritesFragment.newInstance(R.layout.fragment_favorites), "Favoriler");
            addTab(NewsFragment.newInstance(R.layout.fragment_news), "Haberler");
            downloadChannels();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reminder taps that arrive while the activity already exists come here. -1 marks a
        // missing id, and selectChannelById ignores it.
        if (intent != null && intent.hasExtra("reminder.run.channel")) {
            selectChannelById(intent.getIntExtra("reminder.run.channel", -1));
        }
    }

    /**
     * Scans DataStore.channels linearly and opens the first match. The pending channel is cleared
     * before opening so that the next load does not reopen it. An id that is not in the list
     * leaves pendingChannel unchanged.
     */
    private void selectChannelById(int channelId) {
        if (channelId == -1) return;

        for (int i = 0; i < DataStore.channels.size(); i++) {
            Channel c = DataStore.channels.get(i);
            if (c.getId() == channelId) {
                pendingChannel = 0;
                saveOpenChannel(0);
                onChannelClick(DataStore.channels.get(i));
                break;
            }
        }
    }

    @Override
    public void downloadChannels() {
        com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
        // Both timeouts are 3 × 60000 ms, which is three minutes.
        client.setConnectTimeout(3 * 60000);
        client.setResponseTimeout(3 * 60000);
        client.get(getString(R.string.app_new) + "?app=canlitv_qirmizi_2", new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                // Each new request resets the state to loading and passes 0 to the tabs before any
                // result arrives.
                loadState = 0;
                notifyTabs(0);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null body returns here without changing loadState.
                if (responseBody == null) return;

                String json = new String(responseBody);
                // The body goes through RadioLog.decodeString before it is treated as JSON.
                json = RadioLog.decodeString(json, MainActivity.this);
                parseChannelData(json);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // The tabs receive -1, and reminders are refused from now on.
                notifyTabs(-1);
                loadState = 2;
                if (responseBody != null) Log.e("MainActivity", new String(responseBody));
            }
        });
    }

    @Override
    protected void distributeChannels(ArrayList<Channel> favorites, ArrayList<Category> categories, ArrayList<Channel> channels) {
        super.distributeChannels(favorites, categories, channels);

        // Marks the data as loaded so canOpenReminder allows reminders, then opens any channel
        // waiting from a reminder or a notification.
        loadState = 1;
        selectInitialChannel();
    }

    private void selectInitialChannel() {
        // A reminder extra on the launching intent takes precedence over a pending notification
        // channel.
        if (getIntent().hasExtra("reminder.run.channel")) {
            int channelId = getIntent().getIntExtra("reminder.run.channel", -1);
            if (channelId != -1)
                selectChannelById(channelId);
        } else if (pendingChannel != 0) {
            selectChannelById(pendingChannel);
        }
    }

    private void parseChannelData(final String json) {
        // JSON parsing and the favorites database read run on a background thread. The anonymous
        // task's fields carry the results to onPostExecute, which runs on the main thread.
        new AsyncTask<Void, Void, Void>() {
            ArrayList<Channel> favoriteChannels;
            ArrayList<Category> categories;
            ArrayList<Channel> channels;
            JSONObject packet;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    packet = new JSONObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FavoritesDbAdapter favoriteStore = new FavoritesDbAdapter(MainActivity.this);
                favoriteChannels = favoriteStore.getChannels();
                categories = JsonParser.parseCategories(packet);
                // Channel parsing receives the stored favorites along with the packet.
                channels = JsonParser.parseChannels(packet, favoriteChannels);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                showResult(aVoid);
            }

            protected void showResult(Void aVoid) {
                super.onPostExecute(aVoid);

                // A body that is not JSON fails as the request does.
                if (packet == null) {
                    notifyTabs(-1);
                    loadState = 2;
                    return;
                }
                distributeChannels(favoriteChannels, categories, channels);
            }
        }.execute();
    }

    private void setupRateDialog() {
        // Sets the rate prompt thresholds: no wait in install days, three launches, a two-day
        // remind interval, and a later button. The click listener does nothing.
        AppRate.with(this).setInstallDays(0).setLaunchTimes(3).setRemindInterval(2).setShowLaterButton(true).setDebug(false).setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int which) {
            }
        }).monitor();
        // Shows the prompt only when the monitored counts meet those thresholds.
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    @Override
    protected boolean canOpenReminder() {
        // States 0 and 2 refuse with a toast. After distributeChannels sets state 1, the method
        // returns true.
        if (loadState == 0) { // Loading
            Toast.makeText(this, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            return false;
        } else if (loadState == 2) {
            Toast.makeText(this, getString(R.string.error_data_not_loaded), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onFavoriteToggled(Channel channel, boolean favorite) {
        // favoriteStore is inherited. The change is saved first, then the channels tab (0) and the
        // favorites tab (2) update in place.
        favoriteStore.saveChannel(channel);
        tabFragments.get(0).updateFavorite(channel, favorite);
        tabFragments.get(2).updateFavorite(channel, favorite);
    }

    @Override
    public void onChannelClick(Channel channel) {
        // Creates a new opener for each tap. It calls back onChannelReady, which passes the
        // channel to playChannelWithAd.
        ChannelOpener opener = new ChannelOpener(this);
        opener.showChannelWithAds(channel, this);
    }

    @Override
    public void onChannelReady(ChannelOpener opener, Channel channel) {
        playChannelWithAd(opener, channel);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The menu item and its SearchView are kept in inherited fields.
        searchMenuItem = menu.findItem(R.id.search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering applies only to the selected tab. Returning false keeps the
                // SearchView's default handling.
                if (tabLayout == null) return false;
                BaseFragment fragment = tabFragments.get(tabLayout.getSelectedTabPosition());
                fragment.filterChannels(newText);
                return false;
            }
        });

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        if (favoriteReceiver != null) {
            unregisterReceiver(favoriteReceiver);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        getTracker().enableAutoActivityReports();
    }

    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String json = intent.getStringExtra("channel");
                boolean isFavorite = intent.getBooleanExtra("favorite", false);
                // Gson builds a new Channel from the JSON, so the tabs receive a copy rather than
                // the sender's instance.
                Channel c = new Gson().fromJson(json, Channel.class);

                tabFragments.get(0).updateFavorite(c, isFavorite);
                tabFragments.get(2).updateFavorite(c, isFavorite);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The radio item opens RadioActivity and still passes the event to the base class.
        if (item.getItemId() == R.id.radio) {
            startActivity(new Intent(this, RadioActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }
}
