/*
 * Manages one Bluetooth LE device through a GATT client handle held in server, which connect,
 * reconnect, disconnect and isConnected all share. connect() starts a background thread that opens
 * a fresh auto-connect LE handle up to five times, two seconds apart. It stops once isConnected()
 * finds the device in the manager's list of GATT-connected devices. disconnect() expects a handle
 * to exist, and a nested callback only prints service discovery and connection status codes for
 * the wrapped device.
 */
package com.welsaren.airbattery.core.unused;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.core.util.Logger;

import java.util.List;

public class BleDevice {

    private BluetoothManager manager;
    private BluetoothDevice device;
    private BluetoothGatt server;
    private BleDeviceListener listener;
    /**
     * Remaining connection attempts; -1 until connect() sets it to 5, after which the background
     * loop and reconnect() count it down.
     */
    private int attempts = -1;

    BleDevice(BluetoothManager manager, BluetoothDevice device) {
        this.manager = manager;
        this.device = device;
        this.listener = new BleDeviceListener(device);
    }

    /**
     * Returns at once; the loop on the new thread makes at most five attempts, so it gives up
     * after about ten seconds.
     */
    public void connect() {
        attempts = 5;
        new Thread(() -> {
            while(attempts > 0 && isConnected() == false){
                // Each attempt closes the previous handle and opens a new one, using auto-connect
                // over the LE transport.
                if (server != null) server.close();
                server = device.connectGatt(App.getInstance(), true, listener, BluetoothDevice.TRANSPORT_LE);
                // The pause lets the stack report the connection before the loop condition checks
                // isConnected() again.
                SystemClock.sleep(2000);
                attempts--;
            }
            // Logs only when the attempts ran out without a connection; if the last attempt
            // succeeded, isConnected() is true and nothing is logged.
            if (attempts == 0 && isConnected() == false){
                Logger.log("Подключение не было произведено");
            }
        }).start();
    }

    /**
     * Opens one more handle with the same auto-connect, LE settings as connect() and counts it as
     * an attempt; the printed status is read right after the call, before the callback reports any
     * change.
     */
    private void reconnect() {
        server = device.connectGatt(App.getInstance(), true, listener, BluetoothDevice.TRANSPORT_LE);
        System.out.println("Статус подключения: " + isConnected() + ". Попытка: " + attempts);
        attempts--;
    }

    /**
     * Expects connect() to have set server; clearing it afterwards makes isConnected() return
     * false without asking the manager.
     */
    public void disconnect() {
        System.out.println("Дисконнект от " + device.getName());
        server.disconnect();
        server.close();
        server = null;
    }

    /**
     * Соединение считается установленным, если объект GATT-сервера
     * не равен null и текущее устройство присутствует в списке
     * подключенных по GATT устройств.
     * */
    public final boolean isConnected() {
        if (server != null){
            List<BluetoothDevice> devices = manager.getConnectedDevices(BluetoothProfile.GATT);
            if (devices != null){
                for (BluetoothDevice currentDevice: devices) {
                    if (currentDevice.equals(device)){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static class BleDeviceListener extends BluetoothGattCallback {

        private BluetoothDevice device;

        BleDeviceListener(BluetoothDevice device){
            this.device = device;
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String name = device.getName();
            System.out.println("Парсинг сервисов для " + name);
            gatt.getServices();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt,
                                            int status,
                                            int newState) {
            String sourceAddress = gatt.getDevice().getAddress();
            String desiredAddress = device.getAddress();
            // Callbacks are filtered by address to the wrapped device; status is the operation
            // result code, while newState, which holds the connection state, is not printed.
            if (sourceAddress.equals(desiredAddress)) {
                System.out.println("Статус подключения: " + status);
            }
        }
    }
}
