/*
 * On click, shows an alert built on the settings activity with the autostart title and message.
 * The positive button hands off to the shared app-settings listener, and the negative button to
 * the shared dismiss listener.
 */
package com.welsaren.airbattery.activity.support;

import android.app.AlertDialog;
import android.view.View;

import com.welsaren.airbattery.R;
import com.welsaren.airbattery.activity.SettingsActivity;

public final class SettingsActivityAutostartClickListener implements View.OnClickListener {
    private final SettingsActivity activity;

    public SettingsActivityAutostartClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The activity is the dialog's context, so the alert opens over that activity. Both
        // buttons reuse stateless singletons, so no new listener is created per click.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.general_alert_autostart_title)
                .setMessage(R.string.general_alert_autostart_message)
                .setPositiveButton(R.string.general_alert_autostart_button_positive, SettingsActivityGoToAppSettingsListener.INSTANCE)
                .setNegativeButton(R.string.general_alert_autostart_button_negative, SettingsActivityDismissDialogListener.INSTANCE)
                .show();
    }
}
