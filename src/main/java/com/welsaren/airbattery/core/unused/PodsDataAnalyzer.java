/*
 * Logs each scan result's address and classifies the first advertising structure by its type byte.
 * For manufacturer-specific data of 27 bytes under ID 0x4C, it keeps, per address, the hex of
 * those bytes minus the first two, holding at most two addresses at a time. When a held address
 * reports while two are held, it logs the hex characters that match that address's previous
 * report. Other type values only produce log lines, and the remaining helpers format bytes as
 * character diffs or bit strings.
 */
package com.welsaren.airbattery.core.unused;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.welsaren.airbattery.core.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PodsDataAnalyzer extends ScanCallback {

    // Идентификатор производителя Apple
    private static final int appleId = 0x4C;
    // Данные наушников, сохраняемые по адресу устройства
    // для сравнения с новыми данными.
    Map<String, String> records = new HashMap<>();

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        super.onScanResult(callbackType, result);
        // Получаем объект с рекламными данными устройства.
        ScanRecord scanRecord = result.getScanRecord();
        // Получение соответствующего значения параметров результата.
        int type = Util.toInt(scanRecord.getBytes()[1]);
        int length = Util.toInt(scanRecord.getBytes()[0]);
        log(result.getDevice().getAddress());
        // Проверка на конкретный тип данных в рекламе (0xff - 255) и структуру байтов:
        if (type == 255){
            // Получение уникального адреса устройства.
            String address = result.getDevice().getAddress();
            // Получение рекламных данных производителя заданного ID.
            byte[] manufacturerData = scanRecord.getManufacturerSpecificData(appleId);
            // Обрабатываются только рекламные данные длиной 27 байт.
            if (callbackType == 0 || manufacturerData == null || manufacturerData.length != 27) {
                return;
            }
            // Dropping the first two bytes leaves 25 for comparison.
            String currentData = Util.toHex(trunkData(manufacturerData, 2));
            // Trace: the first address is added with a null value, giving one entry and no log; a
            // second address makes two entries, logs an empty similarity and stores its data; a
            // third new address clears both and starts over with one entry.
            if (records.containsKey(address) == false){
                // Если записей уже две, они очищаются.
                if (records.size() == 2){
                    records.clear();
                    log("records cleared");
                }
                records.put(address, null);
            }
            // After the block above the address is always present, so this branch runs only while
            // two addresses are held.
            if (records.containsKey(address) == true
                    && records.size() == 2){
                String oldData = records.get(address);
                String diff = getSimilarity(oldData, currentData);
                records.put(address, currentData);
                log("address: " + address + ", diff: " + diff);
            }
        } else if (type == 0x01){
            if (Util.toInt(scanRecord.getBytes()[7]) == 0xC){
                log("Flags, length: " + length + ", type: " + Util.toInt(scanRecord.getBytes()[7]) + ", add: " + Util.toInt(scanRecord.getBytes()[3]));
            }
        } else if (type >= 0x02 && type <= 0x07) {
            log("Service UUID");
        } else if (type == 0x08 || type == 0x09){
            log("Local name");
        } else if (type == 0xA){
            log("TX Power level");
        } else {
            log("UNKNOWN: " + type);
        }
    }

    /**
     * Keeps changed characters and marks unchanged ones with '-', e.g. "AB12" then "AB32" gives
     * "--3-"; a null old value returns the new one, and oldAdv must be at least as long as newAdv.
     */
    private String getDiff(String oldAdv, String newAdv) {
        if (oldAdv == null) {
            return newAdv;
        }
        char[] oldChars = oldAdv.toCharArray();
        char[] newChars = newAdv.toCharArray();
        String diff = "";
        for (int i = 0; i < newChars.length; i++) {
            diff += oldChars[i] == newChars[i] ? '-' : newChars[i];
        }
        return diff;
    }

    /**
     * Inverse of getDiff: keeps matching characters, so "AB12" then "AB32" gives "AB-2"; either
     * value null gives an empty string.
     */
    private String getSimilarity(String oldAdv, String newAdv){
        String similarity = "";
        if (oldAdv != null && newAdv != null) {
            char[] oldChars = oldAdv.toCharArray();
            char[] newChars = newAdv.toCharArray();
            for (int i = 0; i < newChars.length; i++) {
                similarity += oldChars[i] == newChars[i] ? newChars[i] : '-';
            }
        }
        return similarity;
    }

    /**
     * Copies src from index from to its end, e.g. 27 bytes from 2 gives 25; a from larger than the
     * length makes a negative array size and throws.
     */
    private byte[] trunkData(byte[] src, int from){
        byte[] out = new byte[src.length - from];
        for (int i = from, j = 0; i < src.length;
             i++, j++) {
            out[j] = src[i];
        }
        return out;
    }

    private String binarize(byte[] data, boolean inversion){
        String out = "";
        for (byte achar : data) {
            out += binarize(achar, inversion) + " ";
        }
        return "[ " + out + "]";
    }

    /**
     * The mask starts at 0x80 and shifts right, writing the high nibble then the low one; 0x12
     * gives "00010010", or "00100001" with inversion.
     */
    private String binarize(byte datum, boolean inversion){
        int bitCount = 8;
        String outLeft = "";
        String outRight = "";
        char iteration = 0x80; // 10000000
        for (int i = 0; i < bitCount; i++) {
            if (i < 4){
                outLeft += (datum & iteration) == 0 ? '0' : '1';
            } else {
                outRight += (datum & iteration) == 0 ? '0' : '1';
            }
            iteration>>=1;
        }
        return (inversion) ? outRight + outLeft : outLeft + outRight;
    }

    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        log("onBatchScanResults");
    }

    @Override
    public void onScanFailed(int errorCode) {
        log("onScanFailed");
    }

    private void log(String message){
        System.out.println(":: " + message);
    }
}
