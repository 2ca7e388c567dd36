/*
 * Builds the auto-sleep dialog: a numeric input, an OK button that passes the EditText to the
 * host, and a cancel button. A stop button and a changed message are added only when the host's
 * app has a running sleep timer. Parsing the minutes and starting the timer are left to
 * SleepDialogHost.applyMinutes.
 */
package com.torvotia.radyo.vendor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.torvotia.radyo.App;
import com.torvotia.radyo.R;

public class SleepDialog {
    public static AlertDialog createSleepDialog(Context context, final SleepDialogHost host){
        final InputDialogBuilder builder = new InputDialogBuilder(context);
        builder.createNumberInput()
                .setTitle(R.string.auto_sleep)
                .setMessage(R.string.select_auto_sleep_time_in_minutes)
                .setPositiveButton(R.string.dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(host != null) {
                                    // The EditText is handed over at click time, so the host sees
                                    // what the user typed. With a null host, OK only closes the
                                    // dialog.
                                    host.applyMinutes(builder.getInput());
                                }
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                            }
                        }).setNegativeButton(R.string.dialog_cancel, null);

        // offer a stop button only while a sleep timer is running
        if(host != null && host.getApp().getSleepTimer() != null
                && host.getApp().getSleepTimer().getTimer() != null){
            builder.setNeutralButton(context.getString(R.string.stop),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            host.getApp().cancelSleepTimer();
                        }
                    });
            // Replaces the message set above by appending text to the same string resource.
            builder.setMessage(context.getString(R.string.select_auto_sleep_time_in_minutes) +
                    ". Uyku modu şimdi aktif");
        }

        return builder.create();
    }

    /**
     * Supplies the App whose sleep timer decides whether the stop button appears, and receives the
     * input when OK is pressed.
     */
    public interface SleepDialogHost{
        App getApp();
        void applyMinutes(EditText input);
    }
}
