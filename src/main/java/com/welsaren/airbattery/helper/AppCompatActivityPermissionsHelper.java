/*
 * Adapts the permission helper base to a host AppCompatActivity, routing fragment management,
 * permission requests, rationale checks and the context straight to that activity.
 */
package com.welsaren.airbattery.helper;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

public class AppCompatActivityPermissionsHelper extends BaseSupportPermissionsHelper<AppCompatActivity> {

    public AppCompatActivityPermissionsHelper(AppCompatActivity host) {
        super(host);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        return getHost().getSupportFragmentManager();
    }

    @Override
    public void directRequestPermissions(int requestCode, String... permissions) {
        // Results arrive in the activity's onRequestPermissionsResult with this request code.
        ActivityCompat.requestPermissions(getHost(), permissions, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), permission);
    }

    @Override
    public Context getContext() {
        // The activity is itself the context.
        return getHost();
    }
}
