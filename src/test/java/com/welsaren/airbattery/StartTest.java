/*
 * Checks where a launch lands depending on saved settings. With nothing saved the intro screen
 * opens; with a saved MAC plus the configured flag the main settings screen opens and uses the
 * paired device's name as its title.
 */
package com.welsaren.airbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.welsaren.airbattery.activity.IntroActivity;
import com.welsaren.airbattery.activity.SettingsActivity;
import com.welsaren.airbattery.core.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String MAC = "00:11:22:33:44:55";

    @Before
    public void setUp() {
        Host.freshProcess();
    }

    @Test
    public void newUserIsSentToIntro() {
        assertTrue(Host.launch() instanceof IntroActivity);
    }

    @Test
    public void configuredAppShowsMainScreenWithDeviceName() {
        // The name is set on the shadow device for the same MAC that is saved next, so the
        // expected title comes from the device looked up by the saved MAC.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setName("Мои наушники");
        Settings.setMac(MAC);
        Settings.setAppConfigured(true);

        Activity shown = Host.launch();

        assertTrue(shown instanceof SettingsActivity);
        assertEquals("Мои наушники", ((TextView) shown.findViewById(R.id.generalTitle)).getText().toString());
    }
}
