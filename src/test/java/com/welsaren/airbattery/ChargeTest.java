/*
 * Robolectric tests that feed fabricated Apple BLE advertisements into the scan callback the app
 * registered and check both the decoded percentages and what the main screen shows. Each test
 * starts from Host.freshProcess, then either runs Core and launches the main screen so the charge
 * switch drives the scan, or drives a bare Scanner directly. The advertise helper always delivers
 * to the first active scan and first asserts that its filter accepts the record, so a scan must
 * already be running when it is called.
 */
package com.welsaren.airbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.welsaren.airbattery.core.Settings;
import com.welsaren.airbattery.core.listener.DeviceUpdatesListener;
import com.welsaren.airbattery.core.scanner.Scanner;
import com.welsaren.airbattery.struct.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/** The charge in the headphones' BLE advertisements is shown on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    /**
     * The saved headphones' address; advertisements come from a different address, so the filter
     * is expected to match on content rather than on the device.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private BluetoothAdapter adapter;
    private ShadowBluetoothLeScanner leScanner;

    @Before
    public void setUp() {
        Host.freshProcess();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Shadow of the adapter's LE scanner, used to reach active scans and their callbacks.
        leScanner = shadowOf(adapter.getBluetoothLeScanner());
    }

    /** An Apple advertisement: status byte 5, left and right nibbles in byte 6, case in byte 7. */
    private void advertise(int status, int pods, int caseCharge, int tail) {
        // Payload bytes; the decoded fields are set at indexes 5, 6 and 7, and index 26 is varied
        // between calls as the tail.
        byte[] data = new byte[27];
        data[0] = 0x07;
        data[1] = 0x19;
        data[5] = (byte) status;
        data[6] = (byte) pods;
        data[7] = (byte) caseCharge;
        data[26] = (byte) tail;
        // One advertising structure of length 30 with type 0xFF (manufacturer specific data) and
        // company id 76 stored little-endian over bytes 2 and 3, followed by the 27 payload bytes
        // from offset 4, filling the 31-byte legacy advertisement.
        byte[] record = new byte[31];
        record[0] = 30;
        record[1] = (byte) 0xFF;
        record[2] = 76;
        System.arraycopy(data, 0, record, 4, 27);
        ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:66"), ScanRecord.parseFromBytes(record), -50, 0);

        // get(0) throws when no scan is active, so a missing scan fails here instead of silently
        // dropping the result.
        ShadowBluetoothLeScanner.ScanParams scan = leScanner.getActiveScans().get(0);
        assertTrue(scan.scanFilters().get(0).matches(result));
        scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }

    private String shown(Activity main, int layout) {
        return ((TextView) main.findViewById(layout).findViewById(R.id.charge_value)).getText().toString();
    }

    private int battery(Activity main, int layout) {
        ImageView image = main.findViewById(layout).findViewById(R.id.charge_battery);
        // Resource id the drawable was inflated from, letting the test compare battery icons by
        // id.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchOnShowsDecodedChargeOfConnectedHeadphonesAndOffStopsTheScan() {
        // A connected headset with the saved mac plus a configured app lets the launcher reach the
        // main screen with a running Core.
        Host.headsetConnectedTo(MAC);
        Settings.setMac(MAC);
        Settings.setAppConfigured(true);
        Host.runCore();
        Activity main = Host.launch();

        ((Switch) main.findViewById(R.id.charge_switcher)).setChecked(true);
        // Before any advertisement arrives the left block shows the off icon.
        assertEquals(R.drawable.ic_battery_off, battery(main, R.id.charge_ll_left));
        // With status 0x20 the test expects nibble 7 of 0x97 on the left and nibble 9 on the
        // right: 75% and 95%; case byte 0x05 is expected as 55%.
        advertise(0x20, 0x97, 0x05, 1);

        assertEquals(R.drawable.ic_battery_75, battery(main, R.id.charge_ll_left));

        assertEquals("75%", shown(main, R.id.charge_ll_left));
        assertEquals("95%", shown(main, R.id.charge_ll_right));
        assertEquals("55%", shown(main, R.id.charge_ll_case));

        ((Switch) main.findViewById(R.id.charge_switcher)).setChecked(false);
        // Turning the switch off must leave no active scan, and the case block is dimmed to alpha
        // 0.4.
        assertTrue(leScanner.getActiveScans().isEmpty());
        assertEquals(0.4f, main.findViewById(R.id.charge_ll_case).getAlpha(), 0.001);
    }

    @Test
    public void openingTheMainScreenDoesNotStartRunningCoreAgainSoSwitchOffStopsTheOnlyScan() {
        Host.headsetConnectedTo(MAC);
        Settings.setMac(MAC);
        Settings.setAppConfigured(true);
        Settings.setShowBatteryChargeState(true);
        Host.runCore();
        // Clears the start made by runCore so the next check sees only starts caused by opening
        // the main screen.
        shadowOf(App.getInstance()).clearStartedServices();

        Activity main = Host.launch();
        assertTrue(shadowOf(App.getInstance()).getAllStartedServices().isEmpty());

        ((Switch) main.findViewById(R.id.charge_switcher)).setChecked(false);
        // Had launching started Core a second time, a second scan could survive the switch turning
        // off.
        assertTrue(leScanner.getActiveScans().isEmpty());
    }

    @Test
    public void decodeSwapsSidesByStatusBitCapsAt100MarksUnknownCaseAndWaitsForChangedBytes() {
        DeviceInfo[] last = {null};
        Scanner scanner = new Scanner();
        // The listener keeps only the latest DeviceInfo, so each assertion reads the result of the
        // advertisement just sent.
        scanner.addDeviceUpdatesListener(getClass(), (DeviceUpdatesListener) info -> last[0] = info);
        scanner.start();

        // Status 0x00 reverses the sides against the 0x20 case: left 95, right 75.
        advertise(0x00, 0x97, 0x05, 1);
        assertEquals(95, last[0].getChargeOfLeft());
        assertEquals(75, last[0].getChargeOfRight());

        // Expected values follow nibble times ten plus five, capped at 100: 0xA gives 100 on the
        // right, 0x3 gives 35 on the left, and case byte 0x0F is expected as unknown.
        advertise(0x20, 0xA3, 0x0F, 2);
        assertEquals(35, last[0].getChargeOfLeft());
        assertEquals(100, last[0].getChargeOfRight());
        assertEquals(DeviceInfo.UNKNOWN_CHARGE, last[0].getChargeOfCase());

        // Same tail byte 2 as the previous advertisement despite new charge bytes, and the left
        // value is expected to stay 35.
        advertise(0x20, 0x11, 0x01, 2);
        assertEquals(35, last[0].getChargeOfLeft());
    }
}
