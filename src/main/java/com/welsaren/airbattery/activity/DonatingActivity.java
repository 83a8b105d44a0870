/*
 * Shows a donation screen whose button opens this app's store page through a market URI built from
 * the package name.
 */
package com.welsaren.airbattery.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welsaren.airbattery.R;

public class DonatingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_donating);

        findViewById(R.id.donate_button).setOnClickListener(v -> openPlayPage());
    }

    private void openPlayPage() {
        // getPackageName keeps the link tied to whatever application id the app is built with.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }
}
