/*
 * Sends clicks on its view to the settings activity's getNotificationPermission, so the permission
 * request logic stays inside the activity.
 */
package com.welsaren.airbattery.activity.support;

import android.view.View;

import com.welsaren.airbattery.activity.SettingsActivity;

public final class SettingsActivityNotificationPermissionClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsActivityNotificationPermissionClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.getNotificationPermission();
    }
}
