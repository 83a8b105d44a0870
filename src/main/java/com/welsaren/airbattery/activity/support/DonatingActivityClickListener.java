/*
 * A view click listener that keeps the donating activity it was built with; its onClick body takes
 * no action on the clicked view.
 */
package com.welsaren.airbattery.activity.support;

import android.view.View;

import com.welsaren.airbattery.activity.DonatingActivity;

public final class DonatingActivityClickListener implements View.OnClickListener {
    private final DonatingActivity activity;

    public DonatingActivityClickListener(DonatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
    }
}
