/*
 * Runs the BLE diagnostics directly. One test feeds a scan analyzer handmade scan results and
 * captures what it prints to System.out. The other drives a BleDevice whose GATT connections are
 * recorded on the Robolectric device shadow. The analyzer test compares results for the same
 * address, and the BleDevice test counts the GATT objects that connect opens and checks which of
 * them are closed.
 */
package com.welsaren.airbattery.core.unused;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.welsaren.airbattery.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

/** The author's BLE diagnostics in core/unused: nothing starts them, but they must work when run. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /** A result whose first advertising structure is the company's manufacturer data. */
    private ScanResult advertised(String mac, int company, int changed) {
        // A 31-byte payload holding one advertising structure. Byte 0 gives its length, 30,
        // covering every byte after it; byte 1 gives its type, 0xFF for manufacturer-specific
        // data; byte 2 is the low byte of the company ID. Byte 14 is the one the tests vary, and
        // every other byte stays zero.
        byte[] record = new byte[31];
        record[0] = 30;
        record[1] = (byte) 0xFF;
        record[2] = (byte) company;
        record[14] = (byte) changed;
        return new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), -50, 0);
    }

    @Test
    public void podsDataAnalyzerSkipsOtherMakersAndLogsWhatStaysTheSameForAnAddress() {
        PodsDataAnalyzer analyzer = new PodsDataAnalyzer();
        // System.out is swapped for a buffer around the scan calls and restored in finally, even
        // if a call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            // Address 01 gets one result with company 0x06 and one with 0x4C, while address 02
            // gets two with 0x4C that differ only in byte 14; only the line for 02 is asserted.
            analyzer.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertised("00:11:22:33:44:01", 0x06, 0));
            analyzer.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertised("00:11:22:33:44:01", 0x4C, 0));
            analyzer.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertised("00:11:22:33:44:02", 0x4C, 0));
            analyzer.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertised("00:11:22:33:44:02", 0x4C, 1));
        } finally {
            System.setOut(out);
        }
        // The expected diff is all zeros with one dash, matching the single byte that changed
        // between the two results for 02.
        assertTrue(log.toString(), log.toString().contains("address: 00:11:22:33:44:02, diff: "
                + "0".repeat(17) + "-" + "0".repeat(32)));
    }

    @Test
    public void bleDeviceClosesEachGattItReplacesOrDisconnects() throws Exception {
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:01");
        BleDevice ble = new BleDevice(App.getInstance().getSystemService(BluetoothManager.class), device);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();

        ble.connect();
        // connect works asynchronously, so this polls every 20 ms for up to about four seconds
        // until five GATT objects exist.
        for (int i = 0; i < 200 && gatts.size() < 5; i++) Thread.sleep(20);
        assertEquals(5, gatts.size());
        // Each of the first four was replaced by a later one and must be closed; the fifth is
        // checked only after disconnect.
        for (int i = 0; i < 4; i++) assertTrue(shadowOf(gatts.get(i)).isClosed());

        ble.disconnect();
        assertTrue(shadowOf(gatts.get(4)).isClosed());
    }
}
