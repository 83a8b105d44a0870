/*
 * Builds the scan configuration used by Scanner: one filter on manufacturer data under company id
 * APPLE_ID, and a report delay of zero, so each result is delivered as it arrives.
 */
package com.welsaren.airbattery.core.scanner;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;
import java.util.List;

public class Settings {

    private static final byte ADV_DATA_HEADER_SIZE = 2;
    private static final byte AIRPODS_TYPE = 0x07;
    private static final byte ENCRYPT_DATA_COUNT = 0x19;

    static final int APPLE_ID = 76;

    // Вспомогательные методы для настройки сканирования

    static List<ScanFilter> getFilters() {
        List<ScanFilter> filterList = new ArrayList<>();
        ScanFilter filter = new ScanFilter.Builder()
                .setManufacturerData(Settings.APPLE_ID, getEncryptData(), getEncryptDataMask())
                .build();

        filterList.add(filter);

        return filterList;
    }

    public static ScanSettings getSettings() {
        return new ScanSettings.Builder()
                .setReportDelay(0)
                .build();
    }

    private static byte[] getEncryptData() {
        // The pattern is 27 bytes (2 header plus 25); only the first two, AIRPODS_TYPE and
        // ENCRYPT_DATA_COUNT, are set.
        byte[] encryptData = new byte[ADV_DATA_HEADER_SIZE + ENCRYPT_DATA_COUNT];
        encryptData[0] = AIRPODS_TYPE;
        encryptData[1] = ENCRYPT_DATA_COUNT;

        return encryptData;
    }

    private static byte[] getEncryptDataMask() {
        // The mask has -1 (all bits) in the first two positions and zero elsewhere, so the filter
        // compares only those two bytes and accepts any content after them.
        byte[] mask = new byte[ADV_DATA_HEADER_SIZE + ENCRYPT_DATA_COUNT];
        mask[0] = -1;
        mask[1] = -1;

        return mask;
    }
}
