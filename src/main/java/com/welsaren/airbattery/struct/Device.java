/*
 * Immutable pair of a paired device's mac address and name.
 */
package com.welsaren.airbattery.struct;

/**
 * Сопряжённое Bluetooth устройство: mac адрес и имя
 */
public class Device {
    private final String mac;
    private final String name;

    public Device(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Returns only the name; the mac is reached through getMac.
     */
    @Override
    public String toString() {
        return name;
    }
}
