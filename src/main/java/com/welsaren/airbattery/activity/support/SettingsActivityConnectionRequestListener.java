/*
 * Adapts the core ConnectionRequestListener to the settings activity: each connected or
 * disconnected report through onUserAirpodsStateChanged is forwarded unchanged to
 * setConnectionState.
 */
package com.welsaren.airbattery.activity.support;

import com.welsaren.airbattery.activity.SettingsActivity;
import com.welsaren.airbattery.core.listener.ConnectionRequestListener;

public final class SettingsActivityConnectionRequestListener implements ConnectionRequestListener {
    private final SettingsActivity activity;

    public SettingsActivityConnectionRequestListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUserAirpodsStateChanged(boolean connected) {
        activity.setConnectionState(connected);
    }
}
