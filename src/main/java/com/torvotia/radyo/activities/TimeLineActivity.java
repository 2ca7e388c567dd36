/*
 * Downloads a broadcast timeline as a JSON array, parses it into TimeLine items and shows them in
 * a TimeLineFragment. A StatefulLayout switches between loading, error, empty and content states.
 * Both error states carry the retry listener, which simply runs loadTimeLines again.
 */
package com.torvotia.radyo.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.base.BaseActivity;
import com.torvotia.radyo.cache.JsonParser;
import com.torvotia.radyo.fragments.TimeLineFragment;
import com.torvotia.radyo.models.TimeLine;
import com.gturedi.views.StatefulLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;

/**
 * Shows the programme list of the schedule channel at the "position" extra, titled with the
 * "title" extra. The list is downloaded first, then handed to a TimeLineFragment.
 */
public class TimeLineActivity extends BaseActivity {
    private StatefulLayout statefulLayout;
    /**
     * Sent as the position query parameter; it is 0 when the intent has no such extra.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_time_line);

        position = getIntent().getIntExtra("position", 0);
        statefulLayout = (StatefulLayout) findViewById(R.id.stateful_time_line);

        enableHomeUp();
        setTitle(getIntent().getStringExtra("title"));

        loadTimeLines();
    }

    private void loadTimeLines() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://api.example/broadcast/timeline.php?position=" + position, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Every attempt, retries included, starts in the loading state.
                statefulLayout.showLoading(R.string.loading);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                List<TimeLine> timeLines;
                try {
                    // A null body, invalid JSON or a failed item parse all land in the catch and
                    // show the data error rather than the networking one.
                    timeLines = JsonParser.parseList(new JSONArray(new String(responseBody)), TimeLine.class);
                } catch (Exception e) {
                    statefulLayout.showError(R.string.error_data, retry);
                    return;
                }

                // An empty array is a valid answer and gets its own empty state, not an error.
                if (timeLines.isEmpty()) {
                    statefulLayout.showEmpty(R.string.empty_data);
                    return;
                }
                statefulLayout.showContent();
                // commitAllowingStateLoss lets a late answer be shown even after the state was
                // saved, at the cost of this transaction not being restored.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, TimeLineFragment.newInstance(timeLines))
                        .commitAllowingStateLoss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failed request shows the networking error with a retry.
                statefulLayout.showError(R.string.error_networking, retry);
            }
        });
    }

    /**
     * Kept as a field so that both error states share one listener.
     */
    private View.OnClickListener retry = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadTimeLines();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
