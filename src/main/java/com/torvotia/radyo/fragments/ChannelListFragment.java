/*
 * Loads the broadcast schedule over HTTP, turns it into channels on a background thread and shows
 * them in a RecyclerView inside a StatefulLayout, which switches between loading, error, empty and
 * content states. onViewCreated wires up the list and starts loadChannels. A successful response
 * goes to LoadChannelsTask, whose result replaces the shared channels field and the adapter's data
 * on the UI thread. A click opens TimeLineActivity for that index, and a counter kept in the
 * default SharedPreferences decides whether the interstitial made in onActivityCreated is loaded
 * and shown first. A failed request shows an error view whose retry runs loadChannels again.
 */
package com.torvotia.radyo.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.TimeLineActivity;
import com.torvotia.radyo.adapters.TimeLineChannelAdapter;
import com.torvotia.radyo.cache.ConfigUtils;
import com.torvotia.radyo.cache.JsonParser;
import com.torvotia.radyo.models.Config;
import com.torvotia.radyo.models.TimeLineChannel;
import com.torvotia.radyo.widget.recycler.ItemClickSupport;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.gturedi.views.StatefulLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class ChannelListFragment extends BaseFragment {


    /**
     * Read by the click handler and replaced after each load. The adapter made in onViewCreated
     * starts with this empty list and sees loaded data only after updateChannels calls
     * setChannels.
     */
    private List<TimeLineChannel> channels = new ArrayList<>();
    private TimeLineChannelAdapter channelAdapter;
    /**
     * One interstitial serves the fragment's whole lifetime. Each ad-gated click gives it a new
     * listener and loads it again.
     */
    private InterstitialAd interstitialAd;


    RecyclerView channelRecycler;

    StatefulLayout statefulLayout;

    /**
     * Puts the layout resource id into the arguments under the key "layoutResId".
     */
    public static ChannelListFragment newInstance(int layoutResId) {
        ChannelListFragment inFragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        inFragment.setArguments(args);
        return inFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ad object is created before the config check, so it is never null after this point.
        // Without a stored config, fromSP gives the built-in defaults, so a unit id is still set.
        interstitialAd = new InterstitialAd(getActivity());

        Config config = Config.fromSP(attachedContext);
        if (config == null)
            return;
        // The unit id has to be set before requestAd calls loadAd. It is read through the nested
        // config objects.
        interstitialAd.setAdUnitId(config.getAds().getAdsInter().getUnitId());
    }

    /**
     * Shows a progress dialog, then loads the interstitial. The channel opens after a loaded ad is
     * closed, or right away when loading fails. A new listener is set on each call, so it holds
     * this click's position and replaces the listener from any earlier click.
     */
    private void showAdThenOpen(final int position) {


        final SweetAlertDialog pDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText(getString(R.string.please_wait_loading));
        // Not cancelable, so the dialog stays up while the ad loads. Only onAdLoaded or
        // onAdFailedToLoad dismiss it.
        pDialog.setCancelable(false);
        if (interstitialAd != null) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    openChannel(position);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // The isShowing check skips dismissing a dialog that is already gone.
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                    openChannel(position);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // The dialog goes before the ad is shown, so nothing is left over when the ad
                    // closes and onAdClosed opens the channel.
                    if (pDialog.isShowing())
                        pDialog.dismiss();

                    interstitialAd.show();
                }
            });
            // The dialog is shown before the load starts, so even a quick callback finds it
            // showing and dismisses it.
            pDialog.show();
            requestAd();

        } else {

            openChannel(position);
        }

    }

    private void openChannel(int position) {
        // Returns without opening while the list is empty, for example on a click before loading
        // has finished, or when the entry at position is null.
        if (channels == null || channels.isEmpty() || channels.get(position) == null)
            return;

        Intent i = new Intent(getContext(), TimeLineActivity.class);
        // Only the channel's name (the screen's title) and the index into this list are passed,
        // not the channel itself. The entry's title is the programme on air.
        i.putExtra("title", channels.get(position).getName());
        i.putExtra("position", position);
        startActivity(i);

    }

    /**
     * Builds a new request on each call and starts an asynchronous load. The listener set in
     * showAdThenOpen gets the outcome.
     */
    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("EBA76DE9B767166CB850019E62549E89")        // Add as a test device.
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statefulLayout = (StatefulLayout) view.findViewById(R.id.stateful);
        channelRecycler = (RecyclerView) view.findViewById(R.id.recycler_view);
        channelAdapter = new TimeLineChannelAdapter(channels);

        // The image flag comes from ConfigUtils.isNotPremiumUser for the host activity and is read
        // once, when the view is created.
        channelAdapter.setImagesDisabled(ConfigUtils.isNotPremiumUser(getActivity()));
        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext());


        channelRecycler.setLayoutManager(linearLayout);
        channelRecycler.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        channelRecycler.setItemAnimator(new DefaultItemAnimator());
        channelRecycler.setAdapter(channelAdapter);
        // The counter is advanced after both paths, whether or not openChannel actually starts the
        // activity.
        ItemClickSupport.addTo(channelRecycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                // The counter cycles 0..2, so every third open shows an interstitial first
                if (getCounter() >= 2) {
                    showAdThenOpen(position);

                } else {
                    openChannel(position);
                }

                incrementCounter();


            }
        });

        // Loading starts only after the StatefulLayout and adapter exist, because the request
        // callbacks and updateChannels use both.
        loadChannels();
    }

    /**
     * Moves the counter 0 → 1 → 2 → 0. Trace: at 0 the click opens directly and 1 is stored; at 1
     * it opens directly and 2 is stored; at 2 the ad comes first and 0 is stored. Without a
     * context nothing is written, so the count stays put.
     */
    private void incrementCounter() {
        if (getContext() == null)
            return;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

        int g_counter = sp.getInt("g_counter_2", 0);
        if (g_counter < 2)
            g_counter++;
        else g_counter = 0;

        // commit writes synchronously, so the next click's getCounter reads the new value.
        sp.edit().putInt("g_counter_2", g_counter).commit();
    }

    /**
     * Gives 0 when detached, which means that click gets no ad.
     */
    private int getCounter() {
        if (getContext() == null)
            return 0;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());

        return sp.getInt("g_counter_2", 0);
    }

    /**
     * Each call makes a new client, with connect and response timeouts of 180000 ms (three
     * minutes). onStart shows the loading state, success hands the raw body to LoadChannelsTask,
     * and failure shows an error view whose retry calls this method again.
     */
    public void loadChannels() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(180000);
        client.setResponseTimeout(180000);
        client.get("http://api.example/broadcast/schedule.php", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                statefulLayout.showLoading(R.string.loading);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset and parsed off the UI
                // thread.
                new ChannelListFragment.LoadChannelsTask().execute(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                statefulLayout.showError(R.string.error_data, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadChannels();
                    }
                });
            }

        });

    }

    /**
     * Parses the JSON array in doInBackground. onPostExecute then passes the list to
     * updateChannels on the UI thread.
     */
    private class LoadChannelsTask extends AsyncTask<String, Integer, List<TimeLineChannel>> {

        @Override
        protected List<TimeLineChannel> doInBackground(String... params) {


            // Reset before parsing, so invalid JSON leaves an empty list and the empty state is
            // shown. A local list: the field, which clicks read, is replaced on the UI thread.
            List<TimeLineChannel> channels = new ArrayList<>();
            try {
                JSONArray feed = new JSONArray(params[0]);

                // Once parseList returns, this list is returned even if the loop below throws,
                // because the exception is caught after this assignment.
                channels = JsonParser.parseList(feed, TimeLineChannel.class);
                for (TimeLineChannel channel : channels) {
                    String startTime = channel.getProgTime();
                    // The digits need whitespace on both sides, and trim removes it. Example: "x
                    // 45 min" matches " 45 " and gives 45. "45 min" has no leading space, so find
                    // fails, group throws and the loop stops at that entry.
                    Pattern p = Pattern.compile("\\s+(\\d+)\\s+");
                    Matcher m = p.matcher(channel.getProgDur());
                    m.find();
                    String result = m.group(0).trim();

                    int duration = Integer.parseInt(result);
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                    // A start time not in HH:mm form makes parse throw, which also ends the loop.
                    Date d1 = formatter.parse(startTime);
                    Calendar c = Calendar.getInstance();

                    c.setTime(d1);
                    c.add(Calendar.MINUTE, duration);
                    formatter.format(c.getTime());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return channels;
        }

        protected void onProgressUpdate(Integer... progress) {


        }

        @Override
        protected void onPostExecute(List<TimeLineChannel> result) {
            updateChannels(result);
        }

        /**
         * Runs on the UI thread. The empty check picks the StatefulLayout state, so a feed that
         * failed to parse and an empty feed both show the empty message.
         */
        protected void updateChannels(List<TimeLineChannel> list) {


            // The field takes the list doInBackground returned.
            channels = list;
            channelAdapter.setChannels(channels);
            channelAdapter.notifyDataSetChanged();

            if (channels.isEmpty()) {
                statefulLayout.showEmpty(R.string.empty_data);
            } else {
                statefulLayout.showContent();
            }


        }
    }

}
