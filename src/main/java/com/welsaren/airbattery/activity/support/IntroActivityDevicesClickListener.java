/*
 * Sends every click on the view it is attached to into the intro activity's goToDevicesChoosing,
 * so the navigation itself stays in the activity.
 */
package com.welsaren.airbattery.activity.support;

import android.view.View;

import com.welsaren.airbattery.activity.IntroActivity;

public final class IntroActivityDevicesClickListener implements View.OnClickListener {
    private final IntroActivity activity;

    public IntroActivityDevicesClickListener(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.goToDevicesChoosing();
    }
}
