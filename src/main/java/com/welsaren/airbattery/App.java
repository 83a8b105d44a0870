package com.welsaren.airbattery;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.welsaren.airbattery.core.Core;
import com.welsaren.airbattery.core.listener.ConnectionRequestListener;
import com.welsaren.airbattery.core.listener.DeviceUpdatesListener;
import com.welsaren.airbattery.core.listener.OnActionChangedListener;
import com.welsaren.airbattery.core.listener.handler.ConnectionRequestHandler;
import com.welsaren.airbattery.core.receiver.BluetoothConnectionReceiver;

/**
 * Приложение: хранит запущенный сервис Core и обработчик запросов подключения наушников
 */
public class App extends Application {
    private static App instance;

    /**
     * Запущенный сервис; null, пока сервис не подключен
     */
    private Core core;
    private boolean bound = false;

    private final ConnectionRequestHandler requestHandler = new ConnectionRequestHandler();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            core = ((Core.CoreBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            core = null;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Запускает сервис и подключается к нему, чтобы обращаться к нему напрямую.
     * Уже запущенный сервис не запускается повторно: иначе onStartCommand создаст второй сканер
     */
    public static void startService() {
        if (instance.bound) return;
        BluetoothConnectionReceiver.launchApp(instance);
        // Без BIND_AUTO_CREATE подключение не держит сервис: stopSelf его закрывает
        instance.bound = instance.bindService(new Intent(instance, Core.class), instance.connection, 0);
    }

    /**
     * Останавливает сервис и отпускает его
     */
    public static void stopService() {
        if (instance.core != null) instance.core.stopService();
        if (instance.bound) instance.unbindService(instance.connection);
        instance.bound = false;
        instance.core = null;
    }

    public static void addRequestListener(Class cls, ConnectionRequestListener listener) {
        instance.requestHandler.addListener(cls, listener);
    }

    public static void removeRequestListener(Class cls) {
        instance.requestHandler.removeListener(cls);
    }

    public static void requestAirpodsConnected() {
        instance.requestHandler.requestAirpodsConnected();
    }

    public static void addDeviceUpdatesListener(Class cls, DeviceUpdatesListener listener) {
        if (instance.core != null) instance.core.addDeviceUpdatesListener(cls, listener);
    }

    public static void removeDeviceUpdatesListener(Class cls) {
        if (instance.core != null) instance.core.removeDeviceUpdatesListener(cls);
    }

    /**
     * @return true, только если сканирование запущено в работающем сервисе
     */
    public static boolean tryStartScan() {
        return instance.core != null && instance.core.startScan();
    }

    public static void stopScan() {
        if (instance.core != null) instance.core.stopScan();
    }

    /**
     * Без запущенного сервиса выбор только сохраняется: Core прочитает его при запуске
     */
    public static OnActionChangedListener getOnActionChangedListener() {
        return instance.core != null ? instance.core.getOnActionChangedListener() : (action, isDouble) -> {};
    }
}
