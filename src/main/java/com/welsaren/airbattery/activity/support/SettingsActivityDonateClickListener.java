/*
 * Opens DonatingActivity on click. The settings activity is both the Context that starts it and
 * the package context for the explicit Intent.
 */
package com.welsaren.airbattery.activity.support;

import android.content.Intent;
import android.view.View;

import com.welsaren.airbattery.activity.DonatingActivity;
import com.welsaren.airbattery.activity.SettingsActivity;

public final class SettingsActivityDonateClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsActivityDonateClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // This is an explicit intent, so no intent resolution is involved and the new activity
        // goes onto the settings activity's task.
        activity.startActivity(new Intent(activity, DonatingActivity.class));
    }
}
