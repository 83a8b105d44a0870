/*
 * Drives the first-run setup through real activities under Robolectric. Each test starts from
 * Host.freshProcess, launches or follows an activity, clicks a button found by its label, then
 * checks the next Intent that activity started. The Bluetooth adapter is the Robolectric shadow,
 * so tests switch it on and give it paired devices to choose where the devices button leads: the
 * Bluetooth prompt when the adapter is off, pairing help when nothing is paired, and the device
 * list otherwise.
 */
package com.welsaren.airbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welsaren.airbattery.activity.BluetoothActivity;
import com.welsaren.airbattery.activity.DevicesActivity;
import com.welsaren.airbattery.activity.IntroActivity;
import com.welsaren.airbattery.activity.PairingActivity;
import com.welsaren.airbattery.activity.SettingsActivity;
import com.welsaren.airbattery.activity.SuccessActivity;
import com.welsaren.airbattery.core.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        Host.freshProcess();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns the adapter's device for a MAC, with a name set on its Robolectric shadow so the
     * devices screen has a label to show for it.
     */
    private BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Takes the oldest Intent this activity started that no earlier getNextStartedActivity call
     * has consumed, and lets Host.follow bring up the activity it names; each call uses up one
     * started Intent.
     */
    private Activity startFrom(Activity activity) {
        return Host.follow(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void introAsksForLocationAndItsSetupSlideLeadsToDevicesAndListenerSettings() {
        Activity intro = Host.launch();
        assertTrue(intro instanceof IntroActivity);
        // The location permission is the first one the intro screen requests, checked right after
        // launch before any click.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        ((ViewPager) intro.findViewById(R.id.intro_pager)).setCurrentItem(1);

        Host.find(intro, R.string.intro_devices_button).performClick();
        // The adapter is not switched on in this test, so the devices button goes to the Bluetooth
        // screen first and names DevicesActivity in the "class" extra as the screen to open once
        // Bluetooth is on.
        Intent choosing = shadowOf(intro).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), choosing.getComponent().getClassName());
        assertEquals(DevicesActivity.class.getName(), choosing.getStringExtra("class"));

        Host.find(intro, R.string.intro_settings_button).performClick();
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(intro).getNextStartedActivity().getAction());
    }

    @Test
    public void bluetoothScreenAsksToEnableAndMovesOnOnlyWhenAccepted() {
        // Opened directly with the same "class" extra the intro button builds, so the screen knows
        // which activity to start after Bluetooth is enabled.
        Activity bluetooth = Host.follow(new Intent(App.getInstance(), BluetoothActivity.class)
                .putExtra("class", DevicesActivity.class.getName()));

        Host.find(bluetooth, R.string.bluetooth_button).performClick();
        Intent request = shadowOf(bluetooth).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // A cancelled enable request leaves the screen open and starts nothing; only the RESULT_OK
        // below finishes it and starts the activity named in the extra.
        shadowOf(bluetooth).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(bluetooth.isFinishing());
        assertEquals(null, shadowOf(bluetooth).getNextStartedActivity());

        shadowOf(bluetooth).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(bluetooth.isFinishing());
        assertEquals(DevicesActivity.class.getName(), shadowOf(bluetooth).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNothingPairedDeviceChoosingShowsPairingHelp() {
        // Switched on with no bonded devices, so choosing devices skips the Bluetooth screen and
        // lands on pairing help.
        shadowOf(adapter).setEnabled(true);
        Activity intro = Host.launch();

        Host.find(intro, R.string.intro_devices_button).performClick();
        Activity pairing = startFrom(intro);

        assertTrue(pairing instanceof PairingActivity);
        assertTrue(Host.find(pairing, R.string.pairing_text).isShown());
    }

    @Test
    public void devicesListsPairedNamesAndSavesTheTappedOne() {
        shadowOf(adapter).setEnabled(true);
        // Two bonded devices with distinct names; a HashSet has no fixed order, so the list order
        // is not fixed either.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                device("00:11:22:33:44:01", "Наушники Ани"), device("00:11:22:33:44:02", "Колонка"))));
        Activity intro = Host.launch();
        Host.find(intro, R.string.intro_devices_button).performClick();
        Activity devices = startFrom(intro);
        assertTrue(devices instanceof DevicesActivity);

        ListView list = devices.findViewById(R.id.devicesList);
        HashSet<String> names = new HashSet<>();
        // Reads each row's rendered text rather than the items, so the check covers what the
        // adapter displays; comparing as sets ignores row order.
        for (int i = 0; i < list.getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        assertEquals(new HashSet<>(Arrays.asList("Наушники Ани", "Колонка")), names);

        // Finds the row holding "Колонка": if row 0's item is that name it taps row 0, otherwise
        // row 1, since there are only two rows.
        int pos = list.getItemAtPosition(0).toString().equals("Колонка") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // Tapping a row stores that device's MAC, here the 02 address of "Колонка", and moves on
        // to the success screen.
        assertEquals("00:11:22:33:44:02", Settings.getMac());
        assertEquals(SuccessActivity.class.getName(), shadowOf(devices).getNextStartedActivity().getComponent().getClassName());

        Host.find(devices, R.string.devices_bluetooth_settings).performClick();
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(devices).getNextStartedActivity().getAction());
    }

    @Test
    public void successMarksAppSetUpAndTheMainScreenStaysOpen() {
        // A MAC is saved first, as the devices screen would do, before the success screen is
        // opened.
        Settings.setMac("00:11:22:33:44:01");
        Activity success = Host.follow(new Intent(App.getInstance(), SuccessActivity.class));

        Host.find(success, R.string.success_button).performClick();

        // The success button both sets the configured flag and starts the main SettingsActivity,
        // which must not be finishing right after.
        assertTrue(Settings.isAppConfigured());
        Activity main = startFrom(success);
        assertTrue(main instanceof SettingsActivity);
        assertFalse(main.isFinishing());
    }
}
