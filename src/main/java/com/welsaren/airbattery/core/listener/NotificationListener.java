/*
 * Starts the headphone service when notification access connects and the saved headphones turn out
 * to be connected, and stops the service when access disconnects.
 */
package com.welsaren.airbattery.core.listener;

import android.service.notification.NotificationListenerService;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.core.util.Logger;

public class NotificationListener extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        Logger.log("Коннектед");
        // Keyed by this class, so a repeated connect replaces the listener rather than adding
        // another; the answer may arrive at once or only after the headset proxy connects.
        App.addRequestListener(getClass(), connected -> handleAirpodsState(this, connected));
        App.requestAirpodsConnected();
    }

    /*
        Если наушники подключены, запускаем сервис, после чего снимаем слушателя
     */
    public static void handleAirpodsState(NotificationListener instance, boolean isAirpodsConnected) {
        if (isAirpodsConnected)
            App.startService();
        // Removing the listener makes the request one-shot, whatever the answer.
        App.removeRequestListener(instance.getClass());
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        Logger.log("Дисконнектед");
        App.stopService();
    }
}
