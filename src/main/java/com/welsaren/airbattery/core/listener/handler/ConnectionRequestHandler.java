package com.welsaren.airbattery.core.listener.handler;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.core.Settings;
import com.welsaren.airbattery.core.listener.ConnectionRequestListener;
import com.welsaren.airbattery.core.util.Logger;

import java.util.ArrayList;
import java.util.List;

/*
    Класс, работающий с запросом подключения AirPods's.

    Текущая реализация не делает запросы на изменение состояния подключения,
    а только получает его.
 */
public class ConnectionRequestHandler extends AbstractListenersHandler<ConnectionRequestListener> implements BluetoothProfile.ServiceListener, AutoCloseable {

    /**
     * Non-null only while the headset profile proxy is bound. Null means a proxy must be requested
     * before devices can be read.
     */
    private BluetoothHeadset headset = null;

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // The proxy arrives asynchronously, so the request that bound it is answered here.
        headset = (BluetoothHeadset) proxy;
        parseConnectedDevices();
    }

    @Override
    public void onServiceDisconnected(int profile) {
        headset = null;
    }

    @Override
    public void close() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Releases the proxy only if one was obtained.
        if (adapter != null && headset != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        }
    }

    /*
        Основной метод, по вызову которого слушатели получат ответ
     */
    @SuppressLint("MissingPermission")
    public void requestAirpodsConnected() {
        // Получаем блютуз адаптер устройства
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Without an adapter, no listener is notified at all.
        if (adapter == null)
            Logger.log("Нет дефолтового адаптера");
        else {
            // A disabled adapter answers false at once, without binding a proxy.
            if (!adapter.isEnabled()) {
                Logger.log("Адаптер не включен");
                processEvent(false);
            } else if (headset == null) {
                Logger.log("Прокси запрошен");
                adapter.getProfileProxy(App.getInstance(), this, BluetoothProfile.HEADSET);
            } else {
                Logger.log("Парсинг девайсов по запросу");
                parseConnectedDevices();
            }
        }
    }

    /*
        Парсит список подключенных к момент вызова устройств
        На основании этого списка выдает инфу о наличии наушников
     */
    private void parseConnectedDevices() {
        if (headset != null) {
            List<BluetoothDevice> connectedDevices = headset.getConnectedDevices();
            // Matches by exact string comparison with the saved MAC. An empty device list answers
            // false.
            String targetMac = Settings.getMac();

            // Если один из девайсов, в списке подключенных — наушники, то это путь
            for (BluetoothDevice device : connectedDevices) {
                String mac = device.getAddress();

                if (mac.equals(targetMac)) {
                    processEvent(true);
                    return;
                }
            }

            processEvent(false);
        }
    }

    /*
        Вызывается для слушателей, которые указали "целью" запрос

        Подключены ли наушники?
     */
    private void notifyAndClearRequestListeners(boolean connected) {
        // Null entries are collected and removed after the loop. Other listeners stay registered
        // until they remove themselves.
        ArrayList<Integer> indexesToRemove = new ArrayList<>();

        for (int i = 0; i < listeners.size(); ++i) {
            ConnectionRequestListener listener = listeners.valueAt(i);

            if (listener == null) {
                indexesToRemove.add(listeners.keyAt(i));
            } else
                listener.onUserAirpodsStateChanged(connected);
        }

        removeListeners(indexesToRemove);
    }

    /*
        Сообщает слушателям то, что они просили

        @param connected — наушники подключены или нет
     */
    private void processEvent(boolean connected) {
        // Listeners are told before the service is started.
        notifyAndClearRequestListeners(connected);

        if (connected)
            App.startService();
    }
}
