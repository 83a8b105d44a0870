/*
 * A dialog button listener that closes the dialog it was clicked in, whichever button was pressed.
 */
package com.welsaren.airbattery.activity.support;

import android.content.DialogInterface;

public final class SettingsActivityDismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * The listener has no fields, and with the private constructor this single shared object
     * serves every dialog.
     */
    public static final SettingsActivityDismissDialogListener INSTANCE = new SettingsActivityDismissDialogListener();

    private SettingsActivityDismissDialogListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
