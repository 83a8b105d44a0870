/*
 * Runs a low-latency Bluetooth LE scan filtered on manufacturer ID 0x004C data whose first byte is
 * 0x07, reporting each result through ScanListener. The listener takes the first address it sees
 * as its target and prints the full result whenever that address's manufacturer data, as hex text,
 * differs from what it last printed; results from other addresses are ignored. stop() halts the
 * scan and clears the listener so the next start() picks a new target. The remaining listener
 * helpers render byte arrays as hex, bits or padded decimals, some comparing them with a stored
 * record.
 */
package com.welsaren.airbattery.core.unused;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.core.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ScannerTest {

    private BluetoothManager manager;
    private BluetoothLeScanner scanner;
    private ScanListener listener;
    private ScannerSettings settings;
    boolean targetFound;
    /**
     * Dropped by stop() only while it reports a connection; otherwise it stays referenced.
     */
    BleDevice bleDevice = null;
    private final String address = "02:00:00:00:00:01";

    /**
     * Needs the App instance and an adapter; getBluetoothLeScanner() returns null while Bluetooth
     * is off, and start() and stop() call the scanner directly.
     */
    public ScannerTest() {
        listener = new ScanListener();
        manager = (BluetoothManager) App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        scanner = manager.getAdapter().getBluetoothLeScanner();
        settings = new ScannerSettings();
        targetFound = false;
        Logger.log("Сканер запущен");
    }

    /**
     * Filters and settings are rebuilt from ScannerSettings on each call.
     */
    public void start(){
        scanner.startScan(settings.getFilters(), settings.getSettings(), listener);
    }

    /**
     * The scan is stopped before the listener is reset, so the next start() records a new first
     * address.
     */
    public void stop(){
        scanner.stopScan(listener);

        targetFound = false;
        if (bleDevice != null){
            if (bleDevice.isConnected()){
                bleDevice = null;
            }
        }
        listener.reset();
    }

    private class ScannerSettings {

        public List<ScanFilter> getFilters(){
            ArrayList<ScanFilter> filters = new ArrayList<>();
            // The data and mask are both 27 bytes and only byte 0 is masked, so any payload whose
            // first byte is 0x07 passes.
            filters.add(new ScanFilter.Builder().setManufacturerData(0x004C, getData(), getDataMask()).build());
            return filters;
        }

        public ScanSettings getSettings(){
            // Report delay 0 delivers each result to onScanResult one by one instead of batching
            // them.
            return new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build();
        }

        /**
         * Pairs with getConnectDataMask: a 17-byte pattern whose mask makes only bytes 0 and 1
         * significant; getFilters uses getData and getDataMask instead.
         */
        private byte[] getConnectData(){
            byte[] data = new byte[0x11];
            data[0x00] = (byte) 0x07;
            data[0x01] = (byte) 0x0F;
            return data;
        }

        private byte[] getConnectDataMask(){
            byte[] dataMask = new byte[0x11];
            dataMask[0x00] = (byte) 0xFF;
            dataMask[0x01] = (byte) 0xFF;
            return dataMask;
        }

        /**
         * A 27-byte pattern; getDataMask makes only byte 0 significant, so the zeros after it
         * match anything.
         */
        private byte[] getData(){
            byte[] data = new byte[0x1B];
            data[0x00] = (byte) 0x07;
            return data;
        }


        private byte[] getDataMask(){
            byte[] dataMask = new byte[0x1B];
            dataMask[0x00] = (byte) 0xFF;
            return dataMask;
        }
    }

    /**
     * Holds the tracked first address and its last printed hex text; the second-address fields are
     * never set by onScanResult, and record is the baseline for parse and getInt.
     */
    class ScanListener extends ScanCallback {

        private String firstAddress;
        private String secondAddress;
        private String firstHexAdv;
        private String secondHexAdv;

        private ScanListener() {
            firstAddress = null;
            secondAddress = null;
            firstHexAdv = null;
            secondHexAdv = null;
            record = null;
        }

        public void reset(){
            firstAddress = null;
            secondAddress = null;
            firstHexAdv = null;
            secondHexAdv = null;
            record = null;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String deviceAddress = result.getDevice().getAddress();
            byte[] manufacturerData = result.getScanRecord().getManufacturerSpecificData(0x4C);
            if (result != null){
                // Если это первый параметр истории:
                if (firstAddress == null){
                    // Сохраняем его, как первый:
                    firstAddress = deviceAddress;
                    // Назначаем пустую строку, для последующего обновления
                    firstHexAdv = "";
                    return;
                }
                // Переводим данные в hex-строку (для сравнения с предыдущими значениями)
                String hexAdv = getHexAdv(manufacturerData);
                // Проверяем, является ли адрес устройства текущим
                if (firstAddress.equals(deviceAddress) == true){
                    // Проверяем, изменились ли данные:
                    if (!firstHexAdv.equals(hexAdv)){
                        System.out.println(Calendar.getInstance().getTime() + "[" + callbackType + "]: " + result);
                        firstHexAdv = hexAdv;
                    }
                }
           }
        }

        /**
         * Formats each byte as two hex digits separated by spaces, e.g. {0x07, 0x19} gives "07
         * 19"; null gives "Unknown", which differs from any non-empty hex text, so losing the data
         * counts as a change.
         */
        private String getHexAdv(byte[] manufacturerData){
            if (manufacturerData == null){
                return "Unknown";
            }
            final char[] hexArray = "0123456789ABCDEF".toCharArray();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < manufacturerData.length; i++) {
                if (i != 0){
                    builder.append(" ");
                }
                // Masking before the shift keeps the index in 0..15 even for negative bytes, e.g.
                // (byte) 0x9A gives 9 and A.
                builder.append(hexArray[(manufacturerData[i] & 0xF0) >>> 4]);
                builder.append(hexArray[(manufacturerData[i] & 0x0F)]);
            }
            return builder.toString();
        }

        /**
         * Bit 0x20 of wire chooses between the charging and not-charging text.
         */
        private void status(byte wire){
            String right;
            right = "Правый ";
            right += ((wire & 0x20) == 0) ? "не заряжается" : "заряжается";
        }

        /**
         * Same layout as getHexAdv but with no null check.
         */
        private String hex(byte[] bytes){
            final char[] hexArray = "0123456789ABCDEF".toCharArray();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                if (i != 0){
                    builder.append(" ");
                }
                builder.append(hexArray[(bytes[i] & 0xF0) >>> 4]);
                builder.append(hexArray[(bytes[i] & 0x0F)]);
            }
            return builder.toString();
        }

        private void show(){
            System.out.println("1-й: " + firstAddress + "\n" +
                    "          2-й: " + secondAddress + "\n");
        }

        /**
         * Prints the low nibble before the high one with no separators, so {0x1A, 0x07} prints
         * "[A170]".
         */
        private void swap(byte[] data){
            final char[] hexArray = "0123456789ABCDEF".toCharArray();
            StringBuilder builder = new StringBuilder();
            for (byte datum : data) {
                builder.append(hexArray[(datum & 0x0F)]);
                builder.append(hexArray[(datum & 0xF0) >>> 4]);
            }
            System.out.println("[" + builder.toString() + "]");
        }

        /**
         * Prints bytes 0x16 to 0x19 as hex; copyOfRange pads with zeros past the end and throws if
         * data has fewer than 0x16 bytes.
         */
        private void parseAes(byte[] data) {
            final char[] hexArray = "0123456789ABCDEF".toCharArray();
            byte[] part = Arrays.copyOfRange(data, 0x16, 0x1A);
            StringBuilder builder = new StringBuilder();
            for (byte datum : part) {
                builder.append(hexArray[(datum & 0xF0) >>> 4]);
                builder.append(hexArray[(datum & 0x0F)]);
            }
            System.out.println("Aes: " + builder.toString());
        }
        
        /**
         * Joins the 8-bit strings without separators, e.g. {0x05, 0x80} gives "0000010110000000";
         * & 0xff turns each byte into an int in 0..255, which selects toBits(int).
         */
        private String toBits(byte[] bytes){
            if (bytes == null){
                return "Unknown";
            }
            StringBuilder builder = new StringBuilder();
            for (byte _byte : bytes) {
                builder.append(toBits(_byte & 0xff));
            }
            return builder.toString();
        }

        /**
         * Prints bytes 5 to 8 as bit groups and as decimals right-aligned to three places, e.g. 7
         * becomes "  7" and 200 stays "200"; data needs at least 5 bytes, with missing ones padded
         * as zero.
         */
        private void bit58(byte[] data){
            byte[] part = Arrays.copyOfRange(data, 5, 9);
            StringBuilder bitsBuilder = new StringBuilder();
            StringBuilder numBuilder = new StringBuilder();
            for (int i = 0; i < part.length; i++) {
                if (i != 0){
                    bitsBuilder.append(" ");
                    numBuilder.append(" ");
                }
                int _int = part[i] & 0xff;
                bitsBuilder.append((_int & 0x80) != 0 ? 1 : 0);
                bitsBuilder.append((_int & 0x40) != 0 ? 1 : 0);
                bitsBuilder.append((_int & 0x20) != 0 ? 1 : 0);
                bitsBuilder.append((_int & 0x10) != 0 ? 1 : 0);
                bitsBuilder.append((_int & 0x08) != 0 ? 1 : 0);
                bitsBuilder.append((_int & 0x04) != 0 ? 1 : 0);
                bitsBuilder.append((_int & 0x02) != 0 ? 1 : 0);
                bitsBuilder.append((_int & 0x01) != 0 ? 1 : 0);
                if (_int < 100) numBuilder.append(" ");
                if (_int < 10) numBuilder.append(" ");
                numBuilder.append(_int);
            }
            System.out.println("[" + bitsBuilder.toString() + "] [" + numBuilder.toString()+ "]");
        }

        /**
         * Only the low 8 bits count, highest first: 5 gives "00000101".
         */
        private String toBits(int _int) {
            StringBuilder builder = new StringBuilder();
            builder.append((_int & 0x80) != 0 ? 1 : 0);
            builder.append((_int & 0x40) != 0 ? 1 : 0);
            builder.append((_int & 0x20) != 0 ? 1 : 0);
            builder.append((_int & 0x10) != 0 ? 1 : 0);
            builder.append((_int & 0x08) != 0 ? 1 : 0);
            builder.append((_int & 0x04) != 0 ? 1 : 0);
            builder.append((_int & 0x02) != 0 ? 1 : 0);
            builder.append((_int & 0x01) != 0 ? 1 : 0);
            return builder.toString();
        }

        /**
         * Set only by parse when it finds a difference; parse and getInt read record[i] for every
         * input index, so it must be non-null and at least as long as the input.
         */
        private byte[] record = null;

        /**
         * Positions 0, 1 and 5 print as labels and are not compared; every other byte prints as a
         * padded decimal, and the line is printed and stored as the new record only when one of
         * those bytes differs from the record.
         */
        private void parse(byte[] bytes, boolean inverse) {
            StringBuilder builder = new StringBuilder();
            builder.append("Diff: [");
            boolean isDiff = false;
            for (int i = 0; i < bytes.length; i++) {
                if (i != 0){
                    builder.append(" ");
                }
                if (i == 0){
                    builder.append("airPods");
                    continue;
                }
                if (i == 1){
                    builder.append("count");
                    continue;
                }
                if (i == 5) {
                    builder.append("status");
                    continue;
                }
                int _int = toInt(bytes[i]);
                if (_int < 100) builder.append(" ");
                if (_int < 10) builder.append(" ");
                builder.append(_int);
                if (record[i] != bytes[i]) isDiff = true;
            }
            builder.append("]");
            if (isDiff == true){
                System.out.println(builder.toString());
                record = bytes;
            }
        }

        /**
         * With inverse true, shows the bytes that differ from record and "---" for the rest; with
         * false, the reverse. E.g. record {1, 2} and bytes {1, 3} with inverse true give "Diff:
         * [---   3]".
         */
        private String getInt(byte[] bytes, boolean inverse) {
            StringBuilder builder = new StringBuilder();
            builder.append("Diff: [");
            for (int i = 0; i < bytes.length; i++) {
                if (i != 0){
                    builder.append(" ");
                }
                if (inverse == true && record[i] != bytes[i] || inverse == false && record[i] == bytes[i]) {
                    int _int = toInt(bytes[i]);
                    if (_int < 100) builder.append(" ");
                    if (_int < 10) builder.append(" ");
                    builder.append(_int);
                }
                else {
                    builder.append("---");
                }
            }
            builder.append("]");
            return builder.toString();
        }

        /**
         * Same padded-decimal layout as parse, without labels; null gives "Unknown".
         */
        private String toInt(byte[] data){
            if (data == null){
                return "Unknown";
            }
            StringBuilder builder = new StringBuilder("");
            for (int i = 0; i < data.length; i++) {
                if (i != 0){
                    builder.append(" ");
                }
                int _int = toInt(data[i]);
                if (_int < 100) builder.append(" ");
                if (_int < 10) builder.append(" ");
                builder.append(_int);
            }
            return builder.toString();
        }

        /**
         * Reads the byte as unsigned: -1 gives 255 and -128 gives 128.
         */
        private int toInt(byte _byte) {
            return _byte < 0 ? _byte + 256 : _byte;
        }
    }
}
