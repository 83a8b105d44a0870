/*
 * A shared, stateless dialog button listener that ignores the dialog and the button index and
 * calls Util.goToAppSettings. The private constructor leaves INSTANCE as the only object.
 */
package com.welsaren.airbattery.activity.support;

import android.content.DialogInterface;

import com.welsaren.airbattery.core.util.Util;

public final class SettingsActivityGoToAppSettingsListener implements DialogInterface.OnClickListener {
    public static final SettingsActivityGoToAppSettingsListener INSTANCE = new SettingsActivityGoToAppSettingsListener();

    private SettingsActivityGoToAppSettingsListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Util.goToAppSettings();
    }
}
