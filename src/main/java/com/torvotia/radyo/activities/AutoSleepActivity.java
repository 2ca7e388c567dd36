/*
 * Shows a list of sleep durations read from an integer array resource and returns the chosen one
 * to the calling activity. formatTimes turns each millisecond value into a label, and a tap puts
 * both the raw value and its label into the result intent before the screen closes.
 */
package com.torvotia.radyo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.base.BaseActivity;

import java.util.concurrent.TimeUnit;

public class AutoSleepActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_sleep);
        enableHomeUp();
        ListView listView = (ListView) findViewById(R.id.listview);
        int[] times = getResources().getIntArray(R.array.sleep_times);
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, formatTimes(times));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // "time" carries the raw millisecond value and "selection" the label at the same
                // position, because the adapter was built from formatTimes in the same array
                // order.
                data.putExtra("time", times[position]);
                data.putExtra("selection", (String) adapter.getItem(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public String[] formatTimes(int[] times) {
        String[] formatted = new String[times.length];

        for (int i = 0; i < times.length; i++) {
            // toHours truncates, so any value of an hour or more is shown in whole hours only:
            // 7200000 gives 2 and the hours string, while 1800000 gives 0 hours and falls through
            // to 30 minutes.
            long hours = TimeUnit.MILLISECONDS.toHours(times[i]);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(times[i]);
            String text;
            if (hours != 0) {
                text = hours + " " + getString(R.string.text_hours);
            } else {
                text = minutes + " " + getString(R.string.text_minutes);
            }
            formatted[i] = text;
        }
        return formatted;

    }

}
