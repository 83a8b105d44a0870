/*
 * Lists the phone's paired devices and, on a tap, stores that device's MAC through Settings and
 * moves on to SuccessActivity. The list is read from BtAdapter once in onCreate, so a device
 * paired later through goToBluetoothSettings appears only after this activity is created again.
 */
package com.welsaren.airbattery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welsaren.airbattery.R;
import com.welsaren.airbattery.core.BtAdapter;
import com.welsaren.airbattery.core.Settings;
import com.welsaren.airbattery.struct.Device;

import java.util.List;

public class DevicesActivity extends AppCompatActivity {
    /**
     * Backing list for the adapter; ArrayAdapter shows each Device through its toString.
     */
    List<Device> devices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);

        getSupportActionBar().hide();

        devices = BtAdapter.getPairedDevices();

        ListView listView = findViewById(R.id.devicesList);
        ArrayAdapter<Device> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, devices);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener((parent, view, pos, id) -> onDeviceSelected(this, parent, view, pos, id));
    }

    /**
     * Static, with the activity passed in; the Device is read from the clicked adapter position,
     * not from the devices field.
     */
    public static void onDeviceSelected(DevicesActivity activity, AdapterView parent, View view, int pos, long id) {
        Device device = (Device) parent.getItemAtPosition(pos);

        Settings.setMac(device.getMac());

        activity.startActivity(new Intent(activity, SuccessActivity.class));
    }

    public void goToBluetoothSettings(View view) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK opens the system Bluetooth settings in a task of their own.
        intent.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
