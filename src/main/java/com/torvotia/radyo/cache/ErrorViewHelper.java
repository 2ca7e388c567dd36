package com.torvotia.radyo.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.torvotia.radyo.R;

/**
 * Fills the error layouts (R.id.textview_error_message and a retry R.id.button) and reads the
 * installed version name.
 */
public class ErrorViewHelper {

    /**
     * The installed version name, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showError(View errorLayout, String message, View.OnClickListener retry) {
        show(errorLayout, message, retry);
    }

    /**
     * Sets the message, wires the retry button (hidden when retry is null) and shows the layout.
     */
    public static void show(View errorLayout, String message, View.OnClickListener retry) {
        if (errorLayout == null) return;

        TextView messageView = (TextView) errorLayout.findViewById(R.id.textview_error_message);
        if (messageView != null) messageView.setText(message);

        View button = errorLayout.findViewById(R.id.button);
        if (button != null) {
            button.setOnClickListener(retry);
            button.setVisibility(retry == null ? View.GONE : View.VISIBLE);
        }

        errorLayout.setVisibility(View.VISIBLE);
    }
}
