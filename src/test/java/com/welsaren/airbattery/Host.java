package com.welsaren.airbattery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.welsaren.airbattery.core.BtAdapter;
import com.welsaren.airbattery.core.Core;
import com.welsaren.airbattery.core.Settings;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * Plays the host's part in tests: Android starts each run in a new process, where the app's
 * statics are read from this run's application and adapter, and starts the activities the app
 * asks for.
 */
public final class Host {

    public static void freshProcess() {
        Settings.prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
        ReflectionHelpers.setStaticField(BtAdapter.class, "adapter", BluetoothAdapter.getDefaultAdapter());
    }

    /**
     * Gets ready the Core that Android would create once the app starts it, and the binder that
     * App's binding to it receives.
     */
    public static ServiceController<Core> serveCore() {
        App app = App.getInstance();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ServiceController<Core> core = Robolectric.buildService(Core.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Core.class), core.get().onBind(null));
        return core;
    }

    /** Once the app has started Core, creates and starts it as Android does and connects App's binding. */
    public static Core deliverCore(ServiceController<Core> core) {
        Intent started = shadowOf(App.getInstance()).getNextStartedService();
        if (started == null || !started.getComponent().getClassName().equals(Core.class.getName()))
            throw new AssertionError("Core was not started: " + started);
        core.withIntent(started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return core.get();
    }

    /** Core running, as after the saved headphones connected. */
    public static Core runCore() {
        ServiceController<Core> core = serveCore();
        App.startService();
        return deliverCore(core);
    }

    /** Bluetooth on, with the headset profile listing the device as connected. */
    public static BluetoothHeadset headsetConnectedTo(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice(mac));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        return headset;
    }

    /** Starts the launcher activity from the manifest's MAIN/LAUNCHER intent. */
    public static Activity launch() {
        App app = App.getInstance();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts the intent's activity, as Android does: one that finishes in onCreate is not resumed,
     * and then the activity it asked for is started instead.
     */
    public static Activity follow(Intent intent) {
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).create();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        Activity activity = controller.get();
        if (!activity.isFinishing()) controller.start().postCreate(null).resume().visible();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return activity.isFinishing() && next != null ? follow(next) : activity;
    }

    /** The one view whose whole text is the given string, as the user finds it. */
    public static View find(Activity activity, int textId) {
        String text = activity.getString(textId);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().equals(text));
        if (found.size() != 1) throw new AssertionError(found.size() + " views show " + text);
        return found.get(0);
    }
}
