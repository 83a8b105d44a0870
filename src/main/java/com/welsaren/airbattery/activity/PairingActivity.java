/*
 * Shows the pairing layout; this code keeps no state and handles no input.
 */
package com.welsaren.airbattery.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welsaren.airbattery.R;

public class PairingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing);
    }

}
