/*
 * Wraps the device's default Bluetooth adapter in static helpers that report whether Bluetooth and
 * an LE scanner are available, list bonded devices and look up a device name by MAC. Each method
 * checks the shared adapter for null first, so on hardware without Bluetooth it returns false, an
 * empty list or the fallback name instead of throwing.
 */
package com.welsaren.airbattery.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.welsaren.airbattery.struct.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BtAdapter {

    /**
     * Локальный Bluetooth адаптер
     */
    private static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    public static boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isScannerExists() {
        return adapter != null && adapter.getBluetoothLeScanner() != null;
    }

    public static List<Device> getPairedDevices() {
        List<Device> list = new ArrayList<>();
        if (adapter == null) return list;
        final Set<BluetoothDevice> devices = adapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            list.add(new Device(device.getAddress(), device.getName()));
        }
        return list;
    }

    /**
     * Возвращает имя Bluetooth устройства по его mac адресу
     * @param mac mac адрес
     * @return имя устройства
     */
    public static String getDeviceName(String mac) {
        String name = null;
        if (adapter != null)
            name = adapter.getRemoteDevice(mac).getName();
        // A null name, whether from a nameless device or from a missing adapter, is replaced by
        // the fixed label "Наушники".
        return name == null ? "Наушники" : name;
    }

}
