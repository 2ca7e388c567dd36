/*
 * Loads stations, province groups and tags from the local cache off the main thread, puts all
 * three into DataStore, and reports to a context that implements LoadCallback. When loading
 * succeeds, the cached stations are shown at once and a network refresh starts through
 * UpdateStationsTask. Any exception while reading turns the result into null, which is reported as
 * an empty cache.
 */
package com.torvotia.radyo.vendor.radio.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.cache.LocalCache;
import com.torvotia.radyo.models.ProvinceGroup;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.models.Tag;
import com.torvotia.radyo.vendor.radio.RadioLog;

import java.util.ArrayList;

public class LoadCacheTask extends AsyncTask<Void, Void, ArrayList<Station>> {

    private LoadCallback callback;
    private Context context;

    public interface LoadCallback extends StationParseTask.ParseCallback {

        /**
         *
         * Called when arraylist is null
         *
         */

        void onCacheEmpty();
    }

    public LoadCacheTask(Context context) {
        this.context = context;
        // The callback is set only when the context implements LoadCallback. Otherwise the task
        // still fills DataStore but notifies nobody and starts no refresh, because handleResult
        // returns early.
        if (context instanceof LoadCallback) {
            callback = (LoadCallback) context;
        }
    }

    @Override
    protected ArrayList<Station> doInBackground(Void... voids) {
        return loadStations();
    }

    protected ArrayList<Station> loadStations() {

        ArrayList<Station> stations;

        try {
            stations = LocalCache.loadStations();

            ArrayList<ProvinceGroup> provinceGroups = LocalCache.loadProvinceGroups();
            ArrayList<Tag> tags = LocalCache.loadTags();

            // These setters come after all three loads, so an exception in any load leaves
            // DataStore untouched.
            DataStore.setStations(stations);
            DataStore.setTags(tags);
            DataStore.setProvinceGroups(provinceGroups);

            RadioLog.logError("LoadFromCache", "Stations are loaded from file");

            return stations;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (callback != null) {
            callback.onLoadStart();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Station> stations) {
        handleResult(stations);
    }

    protected void handleResult(ArrayList<Station> result) {
        super.onPostExecute(result);

        if (callback == null) return;

        if (result != null) {
            callback.showStations(result);
            RadioLog.logError("LoadFromCache", "Showing result from file cache");

            RadioLog.logError("LoadFromCache", "Starting background update");
            // The refresh starts only after the cached list has been handed to the callback, and
            // its result is written to the cache without being shown.
            new UpdateStationsTask(context).fetchStations();

        } else {
            // Reached for both a missing cache and a failed read, since loadStations returns null
            // on any exception.
            callback.onCacheEmpty();

        }
    }
}
