/*
 * Collects a name, an email and a message, checks that none is empty, and posts them as form
 * parameters to a contact endpoint. The email field is prefilled from EmailPreferences when a
 * value is stored. While the request runs, a non-cancelable progress dialog is shown. The response
 * handler then switches that same dialog to a success or error state and makes it dismissible.
 */
package com.torvotia.radyo.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torvotia.radyo.R;
import com.torvotia.radyo.activities.base.BaseActivity;
import com.torvotia.radyo.cache.EmailPreferences;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class ContactActivity extends BaseActivity {

    /**
     * Kept as a field so the asynchronous response callbacks can update the dialog that
     * sendMessage opened.
     */
    private SweetAlertDialog dialog;
    private EditText nameInput;
    private EditText emailInput;
    private EditText messageInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.contact);
        }
        nameInput = (EditText) findViewById(R.id.edittext_name);
        emailInput = (EditText) findViewById(R.id.edittext_email);
        messageInput = (EditText) findViewById(R.id.edittext_message);
        String email = EmailPreferences.getEmail(this);
        // With no stored email the field stays empty, and the user must type one because
        // validation rejects an empty email.
        if (email != null) {
            emailInput.setText(email);
        }
        Button submit = (Button) findViewById(R.id.button_submit_message);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSend();
            }
        });
    }

    private void validateAndSend() {
        // Reset errors.
        emailInput.setError(null);
        nameInput.setError(null);
        messageInput.setError(null);

        String email = emailInput.getText().toString();
        String name = nameInput.getText().toString();
        String message = messageInput.getText().toString();

        // Each empty field gets its own error, and every later failing check overwrites focusView,
        // so focus goes to the last failure in check order. With name and email both empty, both
        // show errors and email is focused.
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.required_field));
            focusView = nameInput;
            cancel = true;
        }
        if (TextUtils.isEmpty(message)) {
            messageInput.setError(getString(R.string.required_field));
            focusView = messageInput;
            cancel = true;
        }
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.required_field));
            focusView = emailInput;
            cancel = true;
        }
        if (cancel) {
            // focusView is non-null here because cancel is only set together with it.
            focusView.requestFocus();
        } else {
            sendMessage(name, email, message);
        }
    }

    private void sendMessage(String name, String email, String message) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        params.put("email", email);
        params.put("message", message);
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText(getString(R.string.please_wait));
        // The dialog cannot be cancelled while the request is pending, so the user cannot dismiss
        // it before a result arrives.
        dialog.setCancelable(false);
        dialog.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // Both timeouts are 180000 ms, three minutes each.
        client.setConnectTimeout(180000);
        client.setResponseTimeout(180000);
        client.post("https://contact.example/contact.php?app=YOUR_APP_ID", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The progress dialog is reused rather than replaced. Its text, button and alert
                // type change in place, and only now does it become cancelable.
                dialog.setTitleText(getString(R.string.thank_you_for_feedback))
                        .setConfirmText(getString(R.string.dialog_ok))
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                dialog.setCancelable(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every failure shows the same server error message, whatever status code or
                // exception it carries.
                dialog.setTitleText(getString(R.string.contact_server_error))
                        .setConfirmText(getString(R.string.dialog_ok))
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                dialog.setCancelable(true);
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
}
