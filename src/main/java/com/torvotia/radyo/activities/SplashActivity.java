/*
 * First screen of the app: it shows the splash layout while ConfigUtils fetches the config, then
 * starts MainActivity and closes itself. The user type handed to the callback is not used; only
 * the callback's arrival matters.
 */
package com.torvotia.radyo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torvotia.radyo.R;
import com.torvotia.radyo.cache.ConfigUtils;

/**
 * Launcher screen. It fetches and saves the config, then opens MainActivity.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * True while the screen is in the foreground. ConfigUtils shows its retry dialog only then.
     */
    public boolean isActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ConfigUtils.fetchConfig(this, new ConfigUtils.UserTypeCallback() {
            @Override
            public void onUserType(int type) {
                // finish takes the splash off the back stack, so back from MainActivity does not
                // return here.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        // Cleared before the superclass pause runs.
        isActive = false;
        super.onPause();
    }
}
