/*
 * Asks the user to turn Bluetooth on and, if they agree, opens the activity whose class name came
 * in the launching intent's "class" extra, then closes itself. The target class is resolved once
 * in onCreate and used only when the system enable dialog returns RESULT_OK.
 */
package com.welsaren.airbattery.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.welsaren.airbattery.R;

public class BluetoothActivity extends AppCompatActivity {
    /**
     * Request code that lets onActivityResult recognise the answer from the enable dialog.
     */
    private static int REQUEST_ENABLE_BT = 1;

    /**
     * Null when the extra is missing or names no loadable class; a successful enable then just
     * finishes this screen.
     */
    private Class classActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        classActivity = getClassActivity();

        setContentView(R.layout.activity_bluetooth);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
            if (classActivity != null)
                startActivity(new Intent(this, classActivity));

            // Finishing only on RESULT_OK keeps this screen open after a refusal, so the user can
            // try again.
            finish();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the result comes back through
     * onActivityResult with REQUEST_ENABLE_BT.
     */
    public void requestEnableBluetooth(View view) {
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
    }

    /**
     * Expects a fully qualified class name; a ClassNotFoundException is printed and gives null,
     * like a missing extra.
     */
    private Class getClassActivity() {
        String classPath = getIntent().getStringExtra("class");

        if (classPath == null) return null;

        try {
            return Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
