/*
 * Passes each checked-state change of a compound button to the settings activity's
 * setShowBatteryChargeState with the new checked value; the button argument itself is never read.
 */
package com.welsaren.airbattery.activity.support;

import android.widget.CompoundButton;

import com.welsaren.airbattery.activity.SettingsActivity;

public final class SettingsActivityBatteryStateListener implements CompoundButton.OnCheckedChangeListener {
    private final SettingsActivity activity;

    public SettingsActivityBatteryStateListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        activity.setShowBatteryChargeState(isChecked);
    }
}
