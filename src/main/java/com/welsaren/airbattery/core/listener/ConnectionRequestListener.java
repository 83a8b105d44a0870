/*
 * Callback that receives whether the saved headphones are currently connected.
 */
package com.welsaren.airbattery.core.listener;

public interface ConnectionRequestListener extends ListenerInterface {
    void onUserAirpodsStateChanged(boolean connected);
}
