/*
 * Settings screen for football league notifications. It binds the Turkish and other-leagues
 * switches so each change is sent as a notification tag. Its applyValue also pushes one value to
 * both league tags through NotificationConfig.
 */
package com.torvotia.radyo.settings;

import android.os.Bundle;

import com.torvotia.radyo.R;
import com.torvotia.radyo.models.NotificationConfig;

public class FootballNotificationsFragment extends BasePreferenceFragment{

    public static String[] leagueKeys = {
            "pref_notification_turkish_leagues",
            "pref_notification_other_leagues"
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_tv_football_notifications);
        setHasOptionsMenu(true);

        // Without a SettingsListener host the preferences are shown but nothing is bound.
        if (callback == null)
            return;

        bindPreferences(leagueKeys);

    }

    @Override
    protected boolean applyValue(Object newValue, String[] keys) {
        super.applyValue(newValue, keys);

        NotificationConfig config = new NotificationConfig();

        // The same Boolean is sent for both league keys. newValue must be a Boolean.
        config.sendTags(
                leagueKeys,
                (Boolean)newValue);

        return true;
    }
}
