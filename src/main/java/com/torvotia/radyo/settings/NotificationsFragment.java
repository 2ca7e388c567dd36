/*
 * Main TV settings screen. It reports the startup-tab and fullscreen preferences to the host,
 * binds six notification switches to tags, and makes pref_all_notifications a master switch over
 * them. Tapping the football entry is forwarded to the host by its key.
 */
package com.torvotia.radyo.settings;

import android.os.Bundle;
import android.preference.Preference;

import com.torvotia.radyo.R;
import com.torvotia.radyo.models.NotificationConfig;

public class NotificationsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener{

    public static String[] notificationKeys = {
            "pref_notification_news",
            "pref_notification_film",
            "pref_notification_show",
            "pref_notification_updates",
            "pref_notification_turkish_leagues",
            "pref_notification_other_leagues"

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_tv_settings);
        setHasOptionsMenu(true);

        if (callback == null)
            return;

        callback.onPreferenceBound(findPreference("pref_startup_tab"));
        callback.onPreferenceBound(findPreference("pref_fullscreen"));

        // The master switch applies its value to all six keys through applyValue, which on this
        // screen also passes it to NotificationConfig.setAllNotifications.
        bindGroupPreference("pref_all_notifications", notificationKeys);
        bindPreferences(notificationKeys);

        // pref_tv_settings must contain pref_notification_football, or this call throws
        // NullPointerException.
        findPreference("pref_notification_football").setOnPreferenceClickListener(this);

    }

    @Override
    protected boolean applyValue(Object newValue, String[] keys) {
        super.applyValue(newValue, keys);

        NotificationConfig config = new NotificationConfig();

        // newValue must be a Boolean, as the master switch supplies.
        config.setAllNotifications((Boolean)newValue);

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        if (pref == null || pref.getKey() == null)
            return false;

        if (callback != null)
            callback.onPreferenceClicked(pref.getKey());
        // Returning false leaves the preference's default click handling in place after the host
        // is told.
        return false;
    }
}
