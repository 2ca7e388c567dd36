/*
 * Turns a server response string into a station list on a background thread and hands it to a
 * context that implements ParseCallback. The response's radio entry is extracted, passed through
 * RadioLog.decodeString and parsed by JsonParser. Back on the main thread, non-premium users are
 * limited to the stations of the first province group. The remaining list is then stored in
 * DataStore and shown, or an error message is shown if nothing is left. UpdateStationsTask extends
 * this class and replaces handleResult.
 */
package com.torvotia.radyo.vendor.radio.cache;

import android.content.Context;
import android.os.AsyncTask;

import com.torvotia.radyo.R;
import com.torvotia.radyo.cache.ConfigUtils;
import com.torvotia.radyo.cache.DataStore;
import com.torvotia.radyo.cache.JsonParser;
import com.torvotia.radyo.models.Province;
import com.torvotia.radyo.models.Station;
import com.torvotia.radyo.vendor.radio.RadioLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class StationParseTask extends AsyncTask<String, Void, ArrayList<Station>> {

    protected ParseCallback listener;
    protected Context context;

    public interface ParseCallback {
        void showStations(ArrayList<Station> stations);

        void showError(String message);

        void onLoadStart();

        void onParsed();
    }

    public StationParseTask(Context context) {
        this.context = context;
        if (context instanceof ParseCallback) {
            this.listener = (ParseCallback) context;
        }
    }

    @Override
    protected ArrayList<Station> doInBackground(String... params) {
        return parseStations(params);
    }

    @Override
    protected void onPostExecute(ArrayList<Station> stations) {
        handleResult(stations);
    }

    /**
     * Only params[0] is read. The paths here return an empty list instead of null, and
     * handleResult turns an empty list into the data error message.
     */
    protected ArrayList<Station> parseStations(String... params) {
        // Since the context is null just return an empty array list.
        if (context == null) {
            return new ArrayList<>();
        }

        RadioLog.logError("ParseStations", "Parsing stations from server");

        // Decode the extracted radio entry
        String result = RadioLog.decodeString(extractRadioJson(params[0]), context);

        if (result != null) {
            return JsonParser.parseStations(result);
        } else {
            return new ArrayList<>();
        }
    }

    protected void handleResult(ArrayList<Station> result) {

        // Without a listener nothing is filtered, stored or shown.
        if (listener == null) {
            return;
        }

        // Before showing, stations are filtered according to premium users
        filterByProvince(result);

        // The emptiness check runs after filtering. So a non-premium user whose stations all lie
        // outside the first group gets the error, and DataStore keeps its previous stations.
        if (!result.isEmpty()) {
            // Populating stations array in DataStore
            DataStore.setStations(result);

            listener.onParsed();
            listener.showStations(result);
        } else {
            listener.showError(context.getString(R.string.error_data));
        }
    }

    protected void filterByProvince(ArrayList<Station> stations) {

        // If user is not premium keep only the stations of the first province group

        if (!stations.isEmpty() && !ConfigUtils.isPremiumUser(context)) {

            // Requires DataStore.provinceGroups to be loaded and non-empty. With groups [A, B],
            // for example, only stations whose province is among A's provinces survive, and
            // matching depends on Province equality through contains.
            ArrayList<Province> premiumProvinces = DataStore.provinceGroups.get(0).getProvs();

            // Removing through the iterator avoids the ConcurrentModificationException that
            // list.remove inside a for-each loop would raise.
            for (Iterator<Station> iterator = stations.iterator(); iterator.hasNext(); ) {

                Station station = iterator.next();

                if (!premiumProvinces.contains(station.getProvince())) {
                    // Remove the current element from the iterator and the list.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Extracts the radio entry from response json string
     */
    private String extractRadioJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The key name comes from a string resource. Malformed JSON or a missing key throws
            // JSONException, which is caught here and turned into null.
            return jsonObject.getString(context.getString(R.string.key_radio));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
