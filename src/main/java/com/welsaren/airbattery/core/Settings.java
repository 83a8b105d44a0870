/*
 * Static accessors over the app's default SharedPreferences for the chosen MAC, the double- and
 * quad-tap actions, the configured flag and the battery-display flag. Writes use apply, so the
 * in-memory values change at once and reach disk asynchronously. Reads fall back to defaults: an
 * empty MAC, Action.None and false.
 */
package com.welsaren.airbattery.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.struct.Action;

/**
 * Настройки приложения
 */

public class Settings {

    /**
     * Доступ к локальному хранилищу данных
     */
    public static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());

    /**
     * Сбрасывает все настройки
     */
    public static void reset() {
        // The show_battery_charge key is not removed, so the battery-display choice survives a
        // reset.
        prefs.edit()
                .remove("mac")
                .remove("double_user_action")
                .remove("quad_user_action")
                .remove("app_configured")
                .apply();
    }

    public static void setMac(String mac) {
        prefs.edit().putString("mac", mac).apply();
    }

    public static void setUserAction(Action action, boolean isDouble) {
        // An action is stored as its integer code under one of two keys picked by isDouble;
        // getUserAction turns the code back into an Action through Action.indexOf.
        prefs.edit().putInt(isDouble ? "double_user_action" : "quad_user_action", action.getCode()).apply();
    }

    public static void setAppConfigured(boolean status) {
        prefs.edit().putBoolean("app_configured", status).apply();
    }

    public static void setShowBatteryChargeState(boolean show) {
        prefs.edit().putBoolean("show_battery_charge", show).apply();
    }

    public static String getMac() {
        // An empty string means no device has been saved.
        return prefs.getString("mac", "");
    }

    public static Action getUserAction(boolean isDouble) {
        // An unset key yields the code of Action.None, so on a fresh install neither tap pattern
        // does anything.
        return Action.indexOf(prefs.getInt(isDouble ? "double_user_action" :
                "quad_user_action", Action.None.getCode()));
    }

    public static boolean isAppConfigured() {
        return prefs.getBoolean("app_configured", false);
    }

    public static boolean needShowBatteryCharge() {
        return prefs.getBoolean("show_battery_charge", false);
    }
}
