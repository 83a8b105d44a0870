/*
 * Reacts to Bluetooth link broadcasts for the headphones whose address is saved in Settings. A
 * connect starts the service on API 26 and later, and a disconnect stops it. Either way, the
 * connection state is queried again 1.5 s later. A helper also starts the Core service in the way
 * the running Android version allows, and a private method checks for a process by name.
 */
package com.welsaren.airbattery.core.receiver;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.core.Core;
import com.welsaren.airbattery.core.Settings;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // Broadcasts for any other device are ignored. Below API 26 a connect only gets the
        // delayed query, whose positive answer starts the service through the request handler.
        if (device != null && device.getAddress().equals(Settings.getMac())) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    App.startService();
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                App.stopService();
            }

            // Запрос состояния подключения с задержкой
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs 1.5 s after the broadcast on the Timer's own thread, not the main
                    // thread. Each broadcast creates a new Timer, cancelled after its one task.
                    App.requestAirpodsConnected();
                    timer.cancel();
                }
            }, 1500L);
        }
    }

    public static void launchApp(Context context) {
        Intent intent = new Intent(context, Core.class);

        // From API 26 a background caller has to use startForegroundService, and the started
        // service is then expected to move to the foreground shortly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(intent);
        else
            context.startService(intent);
    }

    /*
        Проверка, запущен ли процесс pub.devrel.easypermissions

        @return запущен ли
     */
    private boolean isAppLaunched(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Without an ActivityManager the process is reported as not running.
        if (manager == null)
            return false;
        List<ActivityManager.RunningAppProcessInfo> procList = manager.getRunningAppProcesses();

        for (int idx = 0; idx < procList.size(); idx++) {
            if (procList.get(idx).processName
                    .equals("pub.devrel.easypermissions")) {

                return true;
            }
        }

        return false;
    }
}
