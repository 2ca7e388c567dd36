/*
 * Saves lists of models to the local cache on a background thread, each list under its position in
 * the execute arguments; UpdateStationsTask passes stations, tags and province groups, so they are
 * stored at indexes 0, 1 and 2.
 */
package com.torvotia.radyo.vendor.radio.cache;

import android.os.AsyncTask;

import com.torvotia.radyo.cache.LocalCache;
import com.torvotia.radyo.models.Model;
import com.torvotia.radyo.vendor.radio.RadioLog;

import java.util.ArrayList;

// Radio, tags and provinces

public class CacheStationsTask extends AsyncTask<ArrayList<? extends Model>, Void, Void> {

    @Override
    protected Void doInBackground(ArrayList<? extends Model>... params) {
        return cacheLists(params);
    }

    protected Void cacheLists(ArrayList<? extends Model>... modelLists) {
        RadioLog.logError("CacheRadio", "Caching radio");

        // Each list is cached under its index
        for (int i = 0; i < modelLists.length; i++) {
            LocalCache.saveToCache(modelLists[i], i);
        }

        return null;
    }

}
