/*
 * Extends AlertDialog.Builder with one centered EditText as the dialog's view and keeps a
 * reference to it, so the caller can read the typed text when a button is pressed.
 */
package com.torvotia.radyo.vendor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public class InputDialogBuilder extends AlertDialog.Builder{
    private EditText input;

    public InputDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialog.Builder createNumberInput(){
        return createInput(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Each call creates a new EditText and replaces the dialog view, so getInput returns the
     * latest one, and null before any call. setTextAlignment exists only from API 17, so older
     * devices rely on gravity alone.
     */
    public AlertDialog.Builder createInput(int inputType){
        input = new EditText(this.getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        input.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        input.setLayoutParams(lp);
        input.setInputType(inputType);
        this.setView(input);

        return this;
    }

    public EditText getInput(){
        return this.input;
    }
}
