/*
 * Passes each new DeviceInfo to every registered charge listener and drops entries whose value is
 * null.
 */
package com.welsaren.airbattery.core.listener.handler;

import com.welsaren.airbattery.core.listener.DeviceUpdatesListener;
import com.welsaren.airbattery.struct.DeviceInfo;

import java.util.ArrayList;

public class DeviceUpdatesHandler extends AbstractListenersHandler<DeviceUpdatesListener> {

    public void notifyAboutChangedCharge(DeviceInfo info) {
        // Null entries are collected by key and removed after the loop, because removing inside it
        // would shift indexes and skip entries.
        ArrayList<Integer> indexesToRemove = new ArrayList<>();

        for (int i = 0; i < listeners.size(); ++i) {
            DeviceUpdatesListener listener = listeners.valueAt(i);

            if (listener == null) {
                indexesToRemove.add(listeners.keyAt(i));
            } else
                listener.onChargeChanged(info);
        }

        removeListeners(indexesToRemove);
    }

}
