/*
 * Receives charge changes through the core DeviceUpdatesListener and hands each DeviceInfo,
 * unmodified, to the settings activity's setBatteryCharge; it keeps no state beyond the activity
 * reference.
 */
package com.welsaren.airbattery.activity.support;

import com.welsaren.airbattery.activity.SettingsActivity;
import com.welsaren.airbattery.core.listener.DeviceUpdatesListener;
import com.welsaren.airbattery.struct.DeviceInfo;

public final class SettingsActivityDeviceUpdatesListener implements DeviceUpdatesListener {
    private final SettingsActivity activity;

    public SettingsActivityDeviceUpdatesListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChargeChanged(DeviceInfo deviceInfo) {
        activity.setBatteryCharge(deviceInfo);
    }
}
