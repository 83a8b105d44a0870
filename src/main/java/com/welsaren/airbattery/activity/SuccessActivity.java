/*
 * Last setup screen: its button marks the app configured and opens SettingsActivity over a cleared
 * activity stack.
 */
package com.welsaren.airbattery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welsaren.airbattery.R;
import com.welsaren.airbattery.core.Settings;

public class SuccessActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
    }

    public void goToSettings(View view) {
        // Must be set before SettingsActivity starts, because its onCreate checks isAppConfigured
        // and otherwise sends the user back to setup.
        Settings.setAppConfigured(true);
        startActivity(new Intent(this, SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
