/*
 * Shows the settings as preference fragments in the content area. NotificationsFragment is added
 * once, and the football page is pushed on the back stack over it. The up button pops that stack
 * before it closes the screen, and onPreferenceBound keeps each list preference's summary in step
 * with its chosen entry.
 */
package com.torvotia.radyo.activities;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MenuItem;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.base.BaseActivity;
import com.torvotia.radyo.settings.BasePreferenceFragment;
import com.torvotia.radyo.settings.FootballNotificationsFragment;
import com.torvotia.radyo.settings.NotificationsFragment;

/**
 * Hosts NotificationsFragment, and FootballNotificationsFragment on top of it when its entry is
 * clicked.
 */
public class SettingsActivity extends BaseActivity implements BasePreferenceFragment.SettingsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeUp();
        setTitle(R.string.settings);
        // On recreation the fragment manager restores the fragment it was showing; adding again
        // would replace it with a fresh instance.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NotificationsFragment())
                    .commit();
        }
    }

    @Override
    public void onPreferenceClicked(String key) {
        // Only this key opens a sub-page; other clicks are ignored here.
        if ("pref_notification_football".equals(key)) {
            // Put on the back stack so that back or up returns to the notifications page.
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FootballNotificationsFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * A list preference shows its chosen entry as summary. Switches show theirs from the XML.
     */
    @Override
    public void onPreferenceBound(Preference preference) {
        if (!(preference instanceof ListPreference)) return;
        final ListPreference list = (ListPreference) preference;
        // Set once at bind time, because the change listener below fires only on later changes.
        list.setSummary(list.getEntry());
        list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Maps the new value to its position among the entry values. A value not found
                // gives -1, and the summary is cleared.
                int index = list.findIndexOfValue(newValue.toString());
                list.setSummary(index >= 0 ? list.getEntries()[index] : null);
                // Returning true lets the new value be saved.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // On the football page, up goes back to the notifications page; from the first page it
            // closes the screen.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
