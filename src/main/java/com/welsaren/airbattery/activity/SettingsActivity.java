/*
 * Main screen once setup is done: maps double and quad taps to actions, toggles the battery-charge
 * display, shows the connection state and warnings, and leads back to setup or on to the donate
 * and policy pages. onResume registers for connection answers from App, and a connected answer
 * registers for charge updates, so data moves from App through setConnectionState and
 * updateConnectionState to setBatteryCharge and the charge layouts. onPause removes both listeners
 * by this class's key.
 */
package com.welsaren.airbattery.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.R;
import com.welsaren.airbattery.activity.support.ChargeLayout;
import com.welsaren.airbattery.activity.support.SettingsActivityAutostartClickListener;
import com.welsaren.airbattery.core.BtAdapter;
import com.welsaren.airbattery.core.Settings;
import com.welsaren.airbattery.core.listener.ConnectionRequestListener;
import com.welsaren.airbattery.core.listener.DeviceUpdatesListener;
import com.welsaren.airbattery.core.listener.OnActionChangedListener;
import com.welsaren.airbattery.core.util.Logger;
import com.welsaren.airbattery.core.util.Util;
import com.welsaren.airbattery.struct.Action;
import com.welsaren.airbattery.struct.DeviceInfo;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Kept in a field so the same instance is re-registered on each subscribe, and so onPause can
     * tell whether it was ever registered.
     */
    private DeviceUpdatesListener DUListener;
    private ConnectionRequestListener CRListener;
    /**
     * Looked up only when a scanner exists; a null leftAirpodLayout marks the charge block as
     * absent.
     */
    private ChargeLayout leftAirpodLayout, rightAirpodLayout, caseLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView leaves no views; goToSetup calls finish, and finishing
        // inside onCreate skips onResume, whose findViewById calls need those views.
        if(!Settings.isAppConfigured()) {
            goToSetup();
            return;
        }

        setContentView(R.layout.activity_general);

        // One builder serves both spinners: true picks the double-tap spinner and its stored
        // action, false the quad-tap one.
        setTapSpinner(true);
        setTapSpinner(false);

        findViewById(R.id.donating_btn).setOnClickListener(v -> openDonatingPage());
        findViewById(R.id.policy_btn).setOnClickListener(v -> openPolicyPage());

        // The charge block stays hidden unless BtAdapter reports a scanner.
        if (BtAdapter.isScannerExists()) {
            findViewById(R.id.battery_charge_layout).setVisibility(View.VISIBLE);

            leftAirpodLayout = findViewById(R.id.charge_ll_left);
            rightAirpodLayout = findViewById(R.id.charge_ll_right);
            caseLayout = findViewById(R.id.charge_ll_case);

            Switch showBatterySwitch = findViewById(R.id.charge_switcher);
            showBatterySwitch.setChecked(Settings.needShowBatteryCharge());
            showBatterySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setShowBatteryChargeState(isChecked));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The visibility check attaches the click listener only once per activity instance, across
        // repeated resumes.
        if (Util.manualAutostartExists()) {
            LinearLayout autostartWarningBtn = findViewById(R.id.warning_autostart);

            if (autostartWarningBtn.getVisibility() != View.VISIBLE) {
                autostartWarningBtn.setVisibility(View.VISIBLE);
                autostartWarningBtn.setOnClickListener(new SettingsActivityAutostartClickListener(this));
            }
        }

        // Checked on every resume, since the user may grant listener access in system settings and
        // come back.
        setNotificationPermissionButtonInvisible(Util.notificationsEnabled());

        TextView deviceNameView = findViewById(R.id.generalTitle);
        deviceNameView.setText(BtAdapter.getDeviceName(Settings.getMac()));

        // Registers the listener before sending the request, so the answer can reach
        // setConnectionState.
        subscribeOnAirpodsConnection();

        // Без сканера блок заряда не найден в onCreate: показывать нечего
        if (leftAirpodLayout != null) setShowBatteryChargeState(Settings.needShowBatteryCharge());
    }

    @Override
    public void onPause() {
        // Removes by the same class key used when adding; the null checks skip listeners that were
        // never created.
        if (CRListener != null) App.removeRequestListener(getClass());
        if (DUListener != null) App.removeDeviceUpdatesListener(getClass());
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes every activity in this task instead of returning to the setup screens below.
        finishAffinity();
    }

    public void exit(View view) {
        finishAffinity();
        Toast.makeText(this, R.string.general_toast_text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the same dialog as the notifications warning button.
     */
    public void getNotificationPermission() {
        Util.showDialogForListenerSettings(this);
    }

    /**
     * Clears stored settings and stops the service before setup, so setup starts from an empty
     * configuration.
     */
    public void resetBtSettings(View view) {
        Settings.reset();
        App.stopService();
        goToSetup();
    }

    public void goToSetup() {
        // Started from the App context, which needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP drops
        // activities above an existing IntroActivity.
        App.getInstance().startActivity(new Intent(this, IntroActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    private void setTapSpinner(boolean isDoubleSpinner) {
        Spinner spinner = findViewById(isDoubleSpinner ? R.id.spinner_double_tap : R.id.spinner_quad_tap);

        ArrayAdapter<Action> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, Action.values());

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // The stored action's ordinal is used as the position, which matches because the adapter
        // holds Action.values() in declaration order.
        spinner.setSelection(Settings.getUserAction(isDoubleSpinner).ordinal());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is stored on every selection, including the one the spinner reports
                // for its initial position; the App listener hears of it only when a row view is
                // present.
                Action selected = (Action) parent.getItemAtPosition(position);

                Settings.setUserAction(selected, isDoubleSpinner);

                OnActionChangedListener listener = App.getOnActionChangedListener();

                if (view != null)
                    listener.onChanged(selected, isDoubleSpinner);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * True hides the warning with INVISIBLE, which keeps its space in the layout; the click
     * listener is set again on each call.
     */
    private void setNotificationPermissionButtonInvisible(boolean invisible) {
        LinearLayout notificationsWarningBtn = findViewById(R.id.warning_notifications);

        notificationsWarningBtn.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
        notificationsWarningBtn.refreshDrawableState();
        notificationsWarningBtn.setOnClickListener(v -> Util.showDialogForListenerSettings(this));
    }

    /**
     * This is the CRListener callback; posting to the UI thread lets updateConnectionState change
     * views safely from any caller.
     */
    public void setConnectionState(boolean connected) {
        runOnUiThread(() -> updateConnectionState(this, connected));
    }

    /**
     * Connected starts the charge subscription and shows preloaders until the first reading.
     * Disconnected clears the readings. Both happen only while the charge display is enabled
     * and its layouts were looked up, that is, a scanner exists.
     */
    public static void updateConnectionState(SettingsActivity activity, boolean connected) {
        TextView connectionStatus = activity.findViewById(R.id.generalSubTitle);

        connectionStatus.setText(activity.getString(connected ? R.string.general_connected : R.string.general_disconnected));
        connectionStatus.setTextColor(activity.getResources().getColor(connected ? R.color.textGreenColor : R.color.textRedColor));

        // Each connected report subscribes again with the same DUListener instance and resets the
        // readings to preloaders.
        if (Settings.needShowBatteryCharge() && activity.leftAirpodLayout != null) {
            if (connected) {
                activity.subscribeOnAirpodsBatteryCharge();

                activity.leftAirpodLayout.showPreloader();
                activity.rightAirpodLayout.showPreloader();
                activity.caseLayout.showPreloader();
            } else {
                activity.leftAirpodLayout.reset();
                activity.rightAirpodLayout.reset();
                activity.caseLayout.reset();
            }
        }
    }

    /**
     * Only registered when the charge layouts exist, since every path to
     * subscribeOnAirpodsBatteryCharge is guarded by a scanner or leftAirpodLayout check.
     */
    public void setBatteryCharge(DeviceInfo info) {
        Logger.log("Левый: " + info.getChargeOfLeft() + ", правый: " + info.getChargeOfRight() + ", футляр: " + info.getChargeOfCase());

        leftAirpodLayout.update(info.getChargeOfLeft());
        rightAirpodLayout.update(info.getChargeOfRight());
        caseLayout.update(info.getChargeOfCase());
    }

    public void openPolicyPage() {
        String url = "https://airbattery.example/privacy-policy.pdf";
        // NEW_TASK lets the policy document open in whatever app handles a view intent for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void openDonatingPage() {
        startActivity(new Intent(this, DonatingActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void subscribeOnAirpodsConnection() {
        // Created once and reused, so add and remove in App see the same listener.
        if (CRListener == null) CRListener = this::setConnectionState;

        App.addRequestListener(getClass(), CRListener);
        App.requestAirpodsConnected();
    }

    private void subscribeOnAirpodsBatteryCharge() {
        if (DUListener == null) DUListener = this::setBatteryCharge;

        App.addDeviceUpdatesListener(getClass(), DUListener);
    }

    /**
     * The preference is saved before scanning starts or stops. For example, enabling while
     * App.tryStartScan returns false leaves charge updates unsubscribed and calls activate(false)
     * on all three layouts; disabling always stops the scan and deactivates them.
     */
    public void setShowBatteryChargeState(boolean needShow) {
        Settings.setShowBatteryChargeState(needShow);

        if (needShow) {
            boolean scanStarted = App.tryStartScan();
            // Сканирование идёт только в запущенном сервисе: тогда же подписываемся на заряд
            if (scanStarted) subscribeOnAirpodsBatteryCharge();

            leftAirpodLayout.activate(scanStarted);
            rightAirpodLayout.activate(scanStarted);
            caseLayout.activate(scanStarted);
        } else {
            App.stopScan();

            leftAirpodLayout.deactivate();
            rightAirpodLayout.deactivate();
            caseLayout.deactivate();
        }
    }
}
