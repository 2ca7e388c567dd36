/*
 * Refreshes the cached station data in the background. It downloads the station list over HTTP and
 * runs the inherited parsing on the response. The parsed list is filtered for non-premium users
 * and written to the local cache together with the tags and province groups currently in
 * DataStore. Callers use fetchStations rather than execute, because the task executes itself once
 * the download succeeds; an AsyncTask can run only once, so each refresh needs a new instance.
 */
package com.torvotia.radyo.vendor.radio.cache;

import android.content.Context;

import com.torvotia.radyo.R;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.vendor.radio.RadioLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class UpdateStationsTask extends StationParseTask {

    public UpdateStationsTask(Context context) {
        super(context);
    }

    public void fetchStations() {

        AsyncHttpClient client = new AsyncHttpClient();

        // Long timeouts for the station list request
        client.setConnectTimeout(180000);
        // 180000 ms allows three minutes both to connect and to wait for the response.
        client.setResponseTimeout(180000);

        client.get(context.getString(R.string.url_radio_api),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        if (response == null) {
                            return;
                        }

                        RadioLog.logError("UpdateStations", "Updating.. Loaded stations from server");

                        // The body is decoded with the platform default charset and then parsed by
                        // the inherited parseStations on a background thread.
                        UpdateStationsTask.this.execute(new String(response));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    }
                });
    }

    @Override
    protected void onPostExecute(ArrayList<Station> stations) {
        handleResult(stations);
    }

    /**
     * Replaces the parent behaviour: nothing is shown or put into DataStore; the result is
     * filtered for non-premium users, as on the first download, and only cached unless empty.
     */
    @Override
    protected void handleResult(ArrayList<Station> result) {

        RadioLog.logError("UpdateStations", "Parsing is successfull, Starting Caching new data");
        // Unlike the parent, an empty result here is silently dropped, so the existing cache is
        // left as it was.
        filterByProvince(result);
        if (result.isEmpty()) {
            return;
        }

        // The argument order fixes the cache indexes used by CacheStationsTask: stations at 0,
        // tags at 1, province groups at 2.
        new CacheStationsTask()
                .execute(result,
                        DataStore.tags,
                        DataStore.provinceGroups);
    }
}
