/*
 * Sends every click on its view to the intro activity's goToSettings, so the listener holds no
 * navigation logic of its own.
 */
package com.welsaren.airbattery.activity.support;

import android.view.View;

import com.welsaren.airbattery.activity.IntroActivity;

public final class IntroActivitySettingsClickListener implements View.OnClickListener {
    private final IntroActivity activity;

    public IntroActivitySettingsClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.goToSettings();
    }
}
