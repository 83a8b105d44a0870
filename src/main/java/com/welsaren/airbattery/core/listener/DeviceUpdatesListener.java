/*
 * Callback that receives the shared DeviceInfo after parsed charge levels change.
 */
package com.welsaren.airbattery.core.listener;

import com.welsaren.airbattery.struct.DeviceInfo;

public interface DeviceUpdatesListener extends ListenerInterface {
    void onChargeChanged(DeviceInfo info);
}
