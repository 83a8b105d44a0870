/*
 * Robolectric tests of when Core starts and stops: on Bluetooth ACL broadcasts for the saved mac,
 * on the notification listener connecting and disconnecting, and on a repeated start followed by
 * App.stopService. setUp saves the mac and prepares the Core binder through Host.serveCore, so
 * App's bind connects to the same Core that Host.deliverCore later creates and starts. deliverCore
 * fails the test unless a start intent for Core was queued, which is how each test proves the
 * start happened. The tests also check what a stopped Core leaves behind: no key manager, no
 * active LE scan and no media session.
 */
package com.welsaren.airbattery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;

import com.welsaren.airbattery.activity.SettingsActivity;
import com.welsaren.airbattery.core.Core;
import com.welsaren.airbattery.core.Settings;
import com.welsaren.airbattery.core.key.event.KeyEventManager;
import com.welsaren.airbattery.core.listener.NotificationListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Core runs while the saved headphones are connected. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private static final String MAC = "00:11:22:33:44:55";
    private App app;
    /**
     * Controller whose Core instance both answers App's bind and is started by deliverCore.
     */
    private ServiceController<Core> core;

    @Before
    public void setUp() {
        Host.freshProcess();
        app = App.getInstance();
        Settings.setMac(MAC);
        Settings.setAppConfigured(true);
        core = Host.serveCore();
    }

    /**
     * The device extra carries the mac the receiver compares with the saved one; idling delivers
     * the broadcast.
     */
    private void broadcast(String action, String mac) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectingSavedHeadphonesStartsCoreInForegroundAndDisconnectingStopsIt() throws Exception {
        // A connection from any other mac must not start a service.
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, "00:11:22:33:44:99");
        assertNull(shadowOf(app).getNextStartedService());

        boolean[] asked = {false};
        // Registered before the saved device connects, so only the receiver's delayed connection
        // request can set asked[0].
        App.addRequestListener(getClass(), connected -> asked[0] = true);
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED, MAC);
        Core running = Host.deliverCore(core);

        // The foreground notification's tap intent opens SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(shadowOf(running).getLastForegroundNotification()
                .contentIntent).getSavedIntent().getComponent().getClassName());
        // Same instance, not just an equal one: App is bound to the running Core and forwards its
        // listener.
        assertTrue(App.getOnActionChangedListener() == running.getOnActionChangedListener());

        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED, MAC);
        assertTrue(shadowOf(running).isStoppedBySelf());
        // After the disconnect stops Core, its key manager is gone and App can no longer start a
        // scan.
        assertTrue(running.keyManager == null);
        assertFalse(App.tryStartScan());

        // the receiver asks for the connection state 1.5 s after the broadcast
        Thread.sleep(1700);
        assertTrue(asked[0]);
    }

    @Test
    public void notificationListenerStartsCoreWhenHeadphonesAreConnectedAndStopsItWhenCut() {
        // The headset profile lists the saved mac, which the listener's connect path is expected
        // to find.
        Host.headsetConnectedTo(MAC);
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();

        listener.onListenerConnected();
        // Idling runs whatever the listener posted, after which Core's start intent must be
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        Core running = Host.deliverCore(core);
        assertTrue(running.keyManager != null);

        // Cutting the listener off alone is expected to stop Core.
        listener.onListenerDisconnected();
        assertTrue(shadowOf(running).isStoppedBySelf());
    }

    @Test
    public void aRepeatedStartKeepsOneScanAndSessionSoStoppingReleasesThem() {
        // Charge display on, so starting Core also starts an LE scan that stopping must end.
        Settings.setShowBatteryChargeState(true);
        App.startService();
        Core running = Host.deliverCore(core);
        // Kept so the session can be inspected after Core has dropped its key manager.
        KeyEventManager keys = running.keyManager;

        // Android starts Core again, as after it restarted it in a new process
        running.onStartCommand(null, 0, 2);
        // One stop must release everything both start commands set up: no scan left, no session
        // held.
        App.stopService();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty());
        assertNull(keys.session);

        // a session that starts later does not bring the stopped one back
        shadowOf(app.getSystemService(MediaSessionManager.class))
                .addController(new MediaController(app, new MediaSession(app, "later").getSessionToken()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(keys.session);
    }
}
