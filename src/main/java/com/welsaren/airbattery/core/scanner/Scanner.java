/*
 * Runs a BLE scan for manufacturer data matching the filter in this package's Settings and turns
 * each new advertisement into left, right and case charge levels. The constructor gets the system
 * LE scanner, and only when it exists does it create the scan callback, the listener handler and
 * the shared DeviceInfo. So isCanBeUsed must be true before start, stop or the listener methods
 * are used. Each accepted result updates that one DeviceInfo in place and passes it to every
 * registered DeviceUpdatesListener; close stops a running scan.
 */
package com.welsaren.airbattery.core.scanner;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.core.listener.DeviceUpdatesListener;
import com.welsaren.airbattery.core.listener.handler.DeviceUpdatesHandler;
import com.welsaren.airbattery.core.util.Util;
import com.welsaren.airbattery.struct.DeviceInfo;

import java.io.Closeable;

public class Scanner implements Closeable {

    private boolean canBeUsed = false;
    private boolean isScanning = false;
    private BluetoothLeScanner scanner;
    private ScanListener listener;

    public DeviceUpdatesHandler handler;
    public DeviceInfo info;

    public Scanner() {
        @SuppressLint("WrongConstant") BluetoothManager manager =
                (BluetoothManager) App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);

        if (manager != null) {
            scanner = manager.getAdapter().getBluetoothLeScanner();

            if (scanner != null) {
                canBeUsed = true;
                listener = new ScanListener();
                handler = new DeviceUpdatesHandler();
                info = new DeviceInfo();
            }
        }
    }

    @Override
    public void close() {
        if (isScanning)
            stop();
    }

    @SuppressLint("MissingPermission")
    public void start() {
        // isScanning keeps a second start from registering the same callback twice.
        if (!isScanning) {
            scanner.startScan(Settings.getFilters(), Settings.getSettings(), listener);
            isScanning = true;
        }
    }

    @SuppressLint("MissingPermission")
    public void stop() {
        scanner.stopScan(listener);
        isScanning = false;
    }

    public void addDeviceUpdatesListener(Class cls, DeviceUpdatesListener listener) {
        handler.addListener(cls, listener);
    }

    public void removeDeviceUpdatesListener(Class cls) {
        handler.removeListener(cls);
    }

    public boolean isCanBeUsed() {
        return canBeUsed;
    }

    private class ScanListener extends ScanCallback {
        private String last8HalfBytes = "";

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            if (result.getScanRecord() != null) {
                byte[] externalBytes = result.getScanRecord().getManufacturerSpecificData(Settings.APPLE_ID);

                // Results with callback type 0 are skipped. The last four payload bytes, as hex,
                // act as a fingerprint, so repeated identical advertisements cause no update or
                // notification.
                if (callbackType != 0) {
                    String data = Util.toHex(getLast4Bytes(externalBytes));

                    if (!data.equals(last8HalfBytes)) {
                        last8HalfBytes = data;

                        updateInfo(externalBytes, info);
                        handler.notifyAboutChangedCharge(info);
                    }
                }
            }
        }

        private byte[] getLast4Bytes(byte[] data) {
            byte[] last4Bytes = new byte[4];
            // Bytes are copied from the end backwards, and a payload shorter than four bytes
            // leaves the leading positions zero: two bytes AB CD give 00 00 AB CD.
            int i = data.length - 1;
            int j = last4Bytes.length - 1;

            while (i >= 0 && j >= 0) {
                last4Bytes[j--] = data[i--];
            }

            return last4Bytes;
        }

        // Заряд левого, правого наушника и кейса (шаг 10%, +5)
        private void updateInfo(byte[] externalBytes, DeviceInfo info) {
            // Each nibble n gives n*10+5, capped at 100. Byte 6 = 0x37 yields left 75 (low nibble
            // 7) and right 35 (high nibble 3), and a nibble of 10 or more yields 100.
            int left = Math.min((externalBytes[6] & 15) * 10 + 5, 100);
            int right = Math.min(((externalBytes[6] & 240) >> 4) * 10 + 5, 100);
            // A case nibble of 15 is reported as UNKNOWN_CHARGE instead of 100.
            int caseCharge = ((externalBytes[7] & 15) == 15) ? DeviceInfo.UNKNOWN_CHARGE : Math.min((externalBytes[7] & 15) * 10 + 5, 100);

            // When bit 32 of byte 5 is clear, the two earbud values are passed in swapped order.
            if ((externalBytes[5] & 32) != 0) {
                info.update(left, right, caseCharge);
            } else {
                info.update(right, left, caseCharge);
            }
        }
    }
}
