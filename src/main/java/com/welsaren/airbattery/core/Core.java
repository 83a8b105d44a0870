/*
 * A started and bound Android service that owns the key-event manager and the BLE scanner, keeps
 * itself in the foreground with a persistent notification, and passes action changes and
 * device-update listeners on to those two objects. onStartCommand has to run before the scan and
 * listener methods, because they use scanner without a null check. stopService closes both
 * objects, nulls them and stops the service, and onDestroy goes through the same path. Bound
 * clients reach the instance through CoreBinder.
 */
package com.welsaren.airbattery.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.R;
import com.welsaren.airbattery.activity.SettingsActivity;
import com.welsaren.airbattery.core.key.event.KeyEventManager;
import com.welsaren.airbattery.core.listener.DeviceUpdatesListener;
import com.welsaren.airbattery.core.listener.OnActionChangedListener;
import com.welsaren.airbattery.core.scanner.Scanner;
import com.welsaren.airbattery.core.util.Logger;
import com.welsaren.airbattery.struct.Action;

/**
 * Ядро приложения
 * Служба, собирательный класс
 */
public class Core extends Service {

    /**
     * Механизм перехвата действий нажатий на клавиши
     */
    public KeyEventManager keyManager;
    /**
     * Handed out to clients by getOnActionChangedListener; its calls reach whatever keyManager is
     * current at the moment of the call.
     */
    private OnActionChangedListener listener;

    // Бинер для локального сервиса
    private final IBinder binder = new CoreBinder();

    private Scanner scanner;

    /**
     * Используется при первичном запуске
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start command keeps the running manager and scanner, so their session, scan
        // and listeners are not lost. Only the first start, or one after stopService, creates them.
        if (keyManager == null) keyManager = new KeyEventManager();
        if (scanner == null) scanner = new Scanner();
        // Rebuilt on every start command. Because the implementation reads keyManager only when it
        // is called, a reference obtained earlier still reaches the live manager.
        listener = new OnActionChangedListenerImpl();
        // Posts the ongoing notification and moves the service to the foreground state; the
        // notification id only has to be nonzero.
        startForeground(10, getNotification());
        // Scanning starts on its own only when battery display is enabled in Settings; otherwise a
        // client has to call startScan.
        if (Settings.needShowBatteryCharge()) {
            startScan();
        }
        // START_STICKY asks the system to recreate the service after it has been killed, so
        // onStartCommand runs again and rebuilds the missing objects.
        return START_STICKY;
    }

    /**
     * Вызывается при закрытии сервиса
     */
    @Override
    public void onDestroy() {
        stopService();
    }

    /**
     * Вызывается при подключении к сервису
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Запускает сканирование сигналов bluetooth устройств
     * @return false - сканирование не может быть запущено
     */
    public boolean startScan() {
        // When the scanner reports it cannot be used, nothing is started and false tells the
        // caller that no scan is running.
        if (scanner.isCanBeUsed()) {
            scanner.start();
            return true;
        }

        return false;
    }

    /**
     * Останавливает сканирование BLe устройств
     */
    public void stopScan() {
        scanner.stop();
    }

    /**
     * Полностью закрывает и отключает основной сервис
     */
    public void stopService() {
        // The null checks let this run twice: stopSelf leads to onDestroy, which calls stopService
        // again, and the second pass only logs and repeats the stop calls.
        if (scanner != null) {
            scanner.close();
            scanner = null;
        }
        if (keyManager != null) {
            keyManager.close();
            keyManager = null;
        }
        Logger.log("Сервис останавливается");
        // Passing true removes the notification together with the foreground state.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Локально подключается к сервису
     */
    public class CoreBinder extends Binder {
        public Core getService() {
            return Core.this;
        }
    }

    /**
     * Delegates straight to the scanner, so it is valid only between onStartCommand and
     * stopService.
     */
    public void addDeviceUpdatesListener(Class cls, DeviceUpdatesListener listener) {
        scanner.addDeviceUpdatesListener(cls, listener);
    }

    public void removeDeviceUpdatesListener(Class cls) {
        scanner.removeDeviceUpdatesListener(cls);
    }

    public OnActionChangedListener getOnActionChangedListener() {
        return listener;
    }

    /**
     * Уведомление отображаемое пользователю во время работы сервиса
     */
    private Notification getNotification() {
        // The package name serves as the channel id. Creating a channel that already exists leaves
        // it in place, so this can run on every start.
        String CHANNEL_ID = getPackageName();
        String CHANNEL_NAME = String.valueOf(getText(R.string.app_name));

        // Notification channels exist only from Android 8.0 (API 26); older versions ignore the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setShowWhen(false)
                .setOngoing(true)
                .setContentText(getResources().getText(R.string.core_airpods_connected))
                .setSmallIcon(R.drawable.ic_status_bar_logo)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(PendingIntent.getActivity(App.getInstance(), 0,
                        new Intent(App.getInstance(), SettingsActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), 0))
                .build();
    }

    class OnActionChangedListenerImpl implements OnActionChangedListener {

        @Override
        public void onChanged(Action action, boolean isDouble) {
            // This changes only the running handler's action; nothing is written to Settings here.
            keyManager.setUserAction(action, isDouble);
        }
    }
}
