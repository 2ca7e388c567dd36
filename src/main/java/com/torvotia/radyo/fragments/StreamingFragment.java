/*
 * Fetches the broadcast schedule as JSON, parses it into TimeLine entries on a background thread,
 * adds a start-to-end time text to each entry and lists them. onViewCreated sets up the adapter
 * and starts loadTimeLines. A successful response goes to LoadTimeLineTask, which writes the
 * public timeLines field in doInBackground and hands it to the adapter in onPostExecute. A failed
 * request shows the error view, whose retry starts the request again.
 */
package com.torvotia.radyo.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.adapters.TimeLineAdapter;
import com.torvotia.radyo.cache.ErrorViewHelper;
import com.torvotia.radyo.cache.JsonParser;
import com.torvotia.radyo.models.TimeLine;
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

public class StreamingFragment extends BaseFragment {

    /**
     * Written on the worker thread in doInBackground and read on the UI thread in updateAdapter.
     * AsyncTask runs these two in that order.
     */
    public List<TimeLine> timeLines = new ArrayList<>();
    private TimeLineAdapter adapter;
    private TextView emptyText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public static StreamingFragment newInstance(int layoutResId) {
        StreamingFragment inFragment = new StreamingFragment();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        inFragment.setArguments(args);
        return inFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_streaming);
        animationView = view.findViewById(R.id.animation_view);
        errorLayout = view.findViewById(R.id.error_layout);
        emptyText = (TextView) view.findViewById(R.id.textview_empty_data);
        // The adapter starts with the initial empty list, and updateAdapter later gives it the
        // parsed one.
        adapter = new TimeLineAdapter(timeLines);
        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(linearLayout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);


        // The request starts only after the views and adapter exist, because its callbacks use
        // them.
        loadTimeLines();
    }

    /**
     * Load the broadcast schedule.
     *
     */

    public void loadTimeLines() {
        // Each call makes a new client, with connect and response timeouts of 180000 ms (three
        // minutes). onStart calls toggleStates(true, false) before the request goes out.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(180000);
        client.setResponseTimeout(180000);
        client.get("http://api.example/broadcast/schedule.php", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                toggleStates(true, false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset and parsed off the UI
                // thread.
                new StreamingFragment.LoadTimeLineTask().execute(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The answer can come after the fragment has been detached, and getString needs it
                // attached.
                if (!isAdded())
                    return;
                toggleStates(false, false);
                ErrorViewHelper.show(errorLayout, getString(R.string.error_networking), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadTimeLines();
                    }
                });
            }

        });

    }

    private class LoadTimeLineTask extends AsyncTask<String, Integer, List<TimeLine>> {
        @Override
        protected List<TimeLine> doInBackground(String... params) {

            // Any exception stops the loop and is only logged. Entries already processed keep
            // their computed time; later ones get none. timeLines is reset first, so JSON that
            // fails leaves an empty list and the retry view, not the previous list.
            timeLines = new ArrayList<>();
            try {
                JSONArray feed = new JSONArray(params[0]);

                timeLines = JsonParser.parseList(feed, TimeLine.class);
                for (TimeLine tl : timeLines) {
                    String startTime = tl.getProgTime();
                    // The duration is the first run of digits. Example: " 45 dk" and "45dk" give
                    // 45. Text without digits makes group throw.
                    Pattern p = Pattern.compile("\\d+");
                    Matcher m = p.matcher(tl.getProgDur());
                    m.find();
                    String result = m.group(0);

                    int duration = Integer.parseInt(result);
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                    // Example: start "23:30" with duration 45 gives 00:15 once the minutes are
                    // added, and the entry's time becomes "23:30 - 00:15". A start not in HH:mm
                    // form makes parse throw.
                    Date d1 = formatter.parse(startTime);
                    Calendar c = Calendar.getInstance();

                    c.setTime(d1);
                    c.add(Calendar.MINUTE, duration);
                    String newTime = formatter.format(c.getTime());

                    tl.setTime(tl.getProgTime() + " - " + newTime);
                }

            } catch (Exception ex) {
                Log.e("Exc", ex + "");
            }

            return timeLines;
        }

        protected void onProgressUpdate(Integer... progress) {


        }

        @Override
        protected void onPostExecute(List<TimeLine> result) {
            updateAdapter(result);
        }

        /**
         * Reads the timeLines field, which holds the same list doInBackground returned and passed
         * in here. An empty list, including one left by JSON that failed to parse, goes to
         * toggleStates(false, true). Otherwise toggleViews is called with the animation and list
         * views.
         */
        protected void updateAdapter(List<TimeLine> list) {


            adapter.setLines(timeLines);
            adapter.notifyDataSetChanged();

            if (timeLines.isEmpty()
                    )

            {
                toggleStates(false, true);
            } else

            {
                toggleViews(false, animationView, recyclerView);
            }
        }
    }

}
