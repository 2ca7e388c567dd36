/*
 * Base for settings screens that copy notification switches into OneSignal tags and report
 * preferences to the hosting activity. The host must implement SettingsListener. It is captured on
 * attach, cleared on detach, and expected to be set by the bind helpers. bindPreference chains a
 * tag-sending listener onto whatever listener a preference already has. bindGroupPreference makes
 * one master preference push its value onto a group of keys through applyValue, which subclasses
 * extend.
 */
package com.torvotia.radyo.settings;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.torvotia.radyo.R;
import com.torvotia.radyo.vendor.radio.RadioLog;
import com.onesignal.OneSignal;

public class BasePreferenceFragment extends PreferenceFragment {
    protected SettingsListener callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads set the same field, so the host becomes the callback whichever
        // one the platform calls.
        if (context instanceof SettingsListener) {
            this.callback = (SettingsListener) context;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof SettingsListener) {
            this.callback = (SettingsListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached host. The bind helpers must not
        // run after this.
        callback = null;
    }

    // Wraps the existing listener and forwards every change as a notification tag.
    protected void bindPreference(final Preference preference) {
        if (preference == null) {
            return;
        }
        // The listener already present, possibly set by the host in onPreferenceBound, still runs
        // first. Its return value is ignored.
        final OnPreferenceChangeListener previous = preference.getOnPreferenceChangeListener();

        preference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (previous != null)
                    previous.onPreferenceChange(preference, newValue);

                if (preference == null || preference.getKey() == null)
                    return false;

                // Strips the prefix to form the tag name. For example, pref_notification_news with
                // true sends tag "news" = "true".
                String key = preference.getKey().replace("pref_notification_", "");
                RadioLog.logError(getClass().getSimpleName(), "Sending key " + key + " with value " + newValue.toString());
                OneSignal.sendTag(key, newValue.toString());

                return true;
            }
        });
    }

    protected void bindPreferences(String[] keys) {
        Preference pref;
        for (String key : keys) {
            pref = findPreference(key);
            // The host is notified before bindPreference so any listener it installs gets wrapped.
            // The callback must be non-null here, and a key not found on screen passes null to the
            // host.
            callback.onPreferenceBound(pref);
            bindPreference(pref);
        }
    }

    protected OnPreferenceChangeListener wrapChangeListener(final String[] keys, final OnPreferenceChangeListener listener) {
        return new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (listener != null)
                    listener.onPreferenceChange(preference, newValue);
                // The result of applyValue decides whether the change is kept. The inner
                // listener's result is ignored.
                return applyValue(newValue, keys);
            }
        };
    }

    // Applies the value to every key: stored directly when the preference is not shown, else set on the switch.
    protected boolean applyValue(Object newValue, String[] keys) {
        for (String key : keys) {
            // A key not on this screen is written straight into preferences. newValue must be a
            // Boolean, or the cast throws.
            if (findPreference(key) == null) {
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit()
                        .putBoolean(key, (Boolean) newValue)
                        .commit();
                continue;
            }
            if (findPreference(key) instanceof SwitchPreference) {
                SwitchPreference preference = (SwitchPreference) findPreference(key);
                Boolean val = (Boolean) newValue;
                preference.setChecked(val);
                // Setting the switch updates its checked state and summary text to enabled or
                // disabled.
                preference.setSummary(getString((val) ? R.string.message_enabled : R.string.message_disabled));
            }
        }
        return true;
    }

    protected final void bindGroupPreference(String parentPref, String[] group) {
        Preference pref = findPreference(parentPref);
        if (callback == null || pref == null)
            return;
        callback.onPreferenceBound(pref);
        // Wraps the master preference's current listener so both it and the group update run on
        // each change.
        pref.setOnPreferenceChangeListener(wrapChangeListener(group, pref.getOnPreferenceChangeListener()));
    }

    public interface SettingsListener {
        void onPreferenceClicked(String key);
        void onPreferenceBound(Preference preference);
    }
}
