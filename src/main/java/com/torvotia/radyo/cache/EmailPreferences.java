package com.torvotia.radyo.cache;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's email address, kept in the default preferences under "email".
 */
public class EmailPreferences {
    public static String getEmail(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("email", null);
    }
}
