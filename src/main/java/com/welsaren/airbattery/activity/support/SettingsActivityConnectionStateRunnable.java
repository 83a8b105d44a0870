/*
 * Captures a settings activity and a connection flag when it is built, so the static
 * SettingsActivity.updateConnectionState runs later with them on whatever thread or queue runs
 * this Runnable.
 */
package com.welsaren.airbattery.activity.support;

import com.welsaren.airbattery.activity.SettingsActivity;

public final class SettingsActivityConnectionStateRunnable implements Runnable {
    private final SettingsActivity activity;
    private final boolean connected;

    public SettingsActivityConnectionStateRunnable(SettingsActivity activity, boolean connected) {
        this.activity = activity;
        this.connected = connected;
    }

    @Override
    public final void run() {
        SettingsActivity.updateConnectionState(activity, connected);
    }
}
