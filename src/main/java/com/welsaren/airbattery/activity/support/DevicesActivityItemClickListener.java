/*
 * An adapter item click listener that keeps a reference to the devices activity; onItemClick does
 * nothing with the clicked position or view.
 */
package com.welsaren.airbattery.activity.support;

import android.view.View;
import android.widget.AdapterView;

import com.welsaren.airbattery.activity.DevicesActivity;

public final class DevicesActivityItemClickListener implements AdapterView.OnItemClickListener {
    private final DevicesActivity activity;

    public DevicesActivityItemClickListener(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View itemView, int position, long id) {
    }
}
