/*
 * Robolectric tests of the main screen as the user reaches it through the launcher, with the saved
 * mac and configured flag set before each test. They cover the connection subtitle, the hidden
 * charge block without an LE scanner, tap action spinners, the notification and autostart warnings
 * with their dialogs, the donate and policy links, and reset and exit. Several tests start Core
 * through Host.runCore before or after launching, because some checks depend on a running service:
 * that a changed action reaches Core's key handler, and that reset stops Core. The shadow
 * application's started-activity queue is read in order, so a test clears it when an earlier
 * intent would otherwise be read first.
 */
package com.welsaren.airbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.welsaren.airbattery.activity.IntroActivity;
import com.welsaren.airbattery.core.Core;
import com.welsaren.airbattery.core.Settings;
import com.welsaren.airbattery.core.listener.NotificationListener;
import com.welsaren.airbattery.struct.Action;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Mac saved in setUp; the subtitle test connects a different device first so the saved one is
     * absent.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private App app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        Host.freshProcess();
        app = App.getInstance();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // A saved mac and configured flag make the launcher open the main screen instead of setup.
        Settings.setMac(MAC);
        Settings.setAppConfigured(true);
    }

    /**
     * Pops the oldest activity intent started through the application that is still queued.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private void clickPositive(View warning) {
        // The first click opens the warning's alert dialog; the positive button then starts the
        // settings intent, and idling runs anything it posted to the main looper.
        warning.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void subtitleSaysConnectedInGreenOnlyWhenTheHeadsetProfileListsTheSavedDevice() {
        // A connected headset that is not the saved device must still read as disconnected in red.
        BluetoothHeadset headset = Host.headsetConnectedTo("00:11:22:33:44:99");

        TextView subtitle = Host.launch().findViewById(R.id.generalSubTitle);
        assertEquals(app.getString(R.string.general_disconnected), subtitle.getText().toString());
        assertEquals(app.getColor(R.color.textRedColor), subtitle.getCurrentTextColor());

        // After the saved mac joins the headset's connected list and Core runs, a fresh launch
        // reads connected in green.
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice(MAC));
        Host.runCore();
        subtitle = Host.launch().findViewById(R.id.generalSubTitle);
        assertEquals(app.getString(R.string.general_connected), subtitle.getText().toString());
        assertEquals(app.getColor(R.color.textGreenColor), subtitle.getCurrentTextColor());
    }

    @Test
    public void withoutAnLeScannerTheMainScreenShowsTheDeviceWithTheChargeBlockHidden() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Reading the process state while Bluetooth is unsupported leaves BtAdapter without an LE
        // scanner for the rest of the test.
        Host.freshProcess();
        // The charge block is asked for, so its GONE visibility below shows the missing scanner
        // overrides the setting.
        Settings.setShowBatteryChargeState(true);
        // Bluetooth off: no LE scanner, yet the adapter still answers "disconnected"
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        Activity main = Host.launch();
        assertEquals("Наушники", ((TextView) main.findViewById(R.id.generalTitle)).getText().toString());
        assertEquals(app.getString(R.string.general_disconnected), ((TextView) main.findViewById(R.id.generalSubTitle)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.battery_charge_layout).getVisibility());
    }

    @Test
    public void chosenTapActionsAreSavedAndReachTheRunningCoreAtOnce() {
        Activity main = Host.launch();
        ((Spinner) main.findViewById(R.id.spinner_double_tap)).setSelection(Action.Next.ordinal());
        // Idling lets the spinner's item-selected callback run, since it is posted rather than
        // called by setSelection.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Action.Next, Settings.getUserAction(true));

        // Core starts only after the first choice, so the second choice also checks that a running
        // Core receives the change.
        Core core = Host.runCore();
        ((Spinner) main.findViewById(R.id.spinner_quad_tap)).setSelection(Action.Previous.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Action.Previous, Settings.getUserAction(false));
        // false is the quad tap slot; the handler field is read by reflection to prove Core got
        // the new action without a restart.
        assertEquals(Action.Previous, ReflectionHelpers.getField(core.keyManager.handler, "quadAction"));
    }

    @Test
    public void warningsShowWhenNeededAndTheirDialogsOpenListenerAccessAndAppSettings() {
        // Manufacturer and the registered autostart activity make the autostart warning appear on
        // this launch.
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(
                "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        Activity main = Host.launch();

        clickPositive(main.findViewById(R.id.warning_notifications));
        assertEquals(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, nextStarted().getAction());
        // Cleared so the next read returns the autostart dialog's intent and not a leftover one.
        shadowOf(app).clearNextStartedActivities();

        clickPositive(main.findViewById(R.id.warning_autostart));
        Intent appSettings = nextStarted();
        // Even with the autostart activity registered, the dialog is expected to open this app's
        // details page.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:" + app.getPackageName(), appSettings.getDataString());

        // With listener access granted and another manufacturer, a new launch hides the
        // notification warning (INVISIBLE) and removes the autostart one (GONE).
        shadowOf(app.getSystemService(NotificationManager.class))
                .setNotificationListenerAccessGranted(new ComponentName(app, NotificationListener.class), true);
        ShadowBuild.setManufacturer("Google");
        main = Host.launch();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.warning_notifications).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.warning_autostart).getVisibility());
    }

    @Test
    public void donateOpensTheStoreListingAndPolicyOpensThePolicyPage() {
        Activity main = Host.launch();

        main.findViewById(R.id.donating_btn).performClick();
        // follow builds the activity the button started, so its donate button can be clicked.
        Activity donating = Host.follow(nextStarted());
        donating.findViewById(R.id.donate_button).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());

        main.findViewById(R.id.policy_btn).performClick();
        Intent policy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // Only the scheme of the policy address is checked, leaving the page itself free to
        // change.
        assertTrue(policy.getDataString().startsWith("https://"));
    }

    @Test
    public void resetClearsChoicesStopsCoreAndReturnsToSetupWhileExitClosesWithAToast() {
        // A stored action before reset shows that reset clears it back to None.
        Settings.setUserAction(Action.Next, true);
        Core core = Host.runCore();
        Activity main = Host.launch();

        // The reset entry is found by its visible text, so the text must appear on exactly one
        // view.
        Host.find(main, R.string.general_reset).performClick();
        assertEquals("", Settings.getMac());
        assertEquals(Action.None, Settings.getUserAction(true));
        assertFalse(Settings.isAppConfigured());
        assertTrue(shadowOf(core).isStoppedBySelf());
        // Reset leads back to setup through IntroActivity and finishes the main screen.
        assertEquals(IntroActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Reset cleared these values, so they are set again for the launcher to reach the main
        // screen.
        Settings.setMac(MAC);
        Settings.setAppConfigured(true);
        main = Host.launch();
        Host.find(main, R.string.general_exit).performClick();
        assertTrue(main.isFinishing());
        // Exit finishes the screen and shows the goodbye toast.
        assertEquals(app.getString(R.string.general_toast_text), ShadowToast.getTextOfLatestToast());
    }
}
