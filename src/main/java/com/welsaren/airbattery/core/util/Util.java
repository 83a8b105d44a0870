/*
 * Static helpers for the app: dialogs and intents that send the user to system settings screens,
 * byte-to-hex formatting, and checks on notification-listener access and on a manufacturer
 * autostart screen. The settings intents and the checks use the App singleton rather than a passed
 * context, so they need App.getInstance() to be set. showDialogForListenerSettings leads into
 * goToListenerSettings through its button.
 */
package com.welsaren.airbattery.core.util;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.welsaren.airbattery.App;
import com.welsaren.airbattery.core.listener.NotificationListener;

import java.util.List;

/*
* Утилитарный класс для приложения
* Тут все функции, которые ну никак не
* вписываются в логику класса
* */
public class Util {
    /*
    * Отображение диалогового окна,
    * предупреждающего пользователя
    * о необходимости сервиса NotificationListener
    * */
    public static void showDialogForListenerSettings(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Необходимо разрешение");
        builder.setMessage("Чтобы получать уведомления от наушников о двойных тапах, для приложения необходимо разрешить доступ к уведомлениям. Перейдите, пожалуйста, в настройки и включите доступ к уведомлениям для приложения.");
        // The button ignores the dialog's context and goes through the application, which is why
        // goToListenerSettings adds FLAG_ACTIVITY_NEW_TASK.
        builder.setPositiveButton("Настройки", (dialog, which) -> goToListenerSettings());
        builder.show();
    }

    /*
    * Направление в настройки для предоставления
    * сервису NotificationListener доступов
    * */
    public static void goToListenerSettings(){
        // Starting an activity from the application context rather than an activity requires
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the launch.
        App.getInstance().startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));}

    /*
    * Открывает страницу приложения в системных настройках
    * */
    public static void goToAppSettings() {
        // The package URI has the form package:<application id>, which selects this app's details
        // page.
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", App.getInstance().getPackageName(), null));
        App.getInstance().startActivity(appSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /*
    * Конвертация байтов в шестнадцатеричный код
    * */
    public static String toHex(byte[] val) {
        char[] hex = "0123456789ABCDEF".toCharArray();
        String out = "";
        // Each byte becomes exactly two uppercase digits, so the output is twice the input length;
        // for example the byte -1 maps to 255, giving hex[15] and hex[15], so "FF".
        for (byte b : val) {
            int i = toInt(b);
            out += hex[i >> 4];
            out += hex[i & 0x0F];
        }

        return out;
    }

    public static int toInt(byte val) {
        // Turns a signed byte into its unsigned value 0..255, e.g. -1 becomes 255 and -128 becomes
        // 128, so the shifts in toHex never see a negative index.
        return val >= 0 ? val : 256 + val;
    }

    /**
     * Picks a known autostart-settings activity for a handful of manufacturers by case-insensitive
     * name match, then reports whether that activity resolves on this device.
     */
    public static boolean manualAutostartExists() {
        try {
            Intent intent = new Intent();
            String manufacturer = android.os.Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }

            // True only when at least one activity matches; any exception is printed and the
            // method falls through to false.
            List<ResolveInfo> list = App.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return list.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean notificationsEnabled() {
        // From API 27 the manager can be asked directly; if it is missing the code logs and falls
        // through to the settings check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            NotificationManager mNotificationManager = (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager!=null) {
                ComponentName cn = new ComponentName(App.getInstance(), NotificationListener.class);
                Logger.log("Проверка включенных нотификаций с помощью менеджера");
                return mNotificationManager.isNotificationListenerAccessGranted(cn);
            }Logger.log("Нотификатион менеджера нет!!!");
        }

        // Older path: the secure setting holds enabled listener components as flattened names
        // separated by colons, and a null value means none are readable, so the answer is false.
        final String flat = Settings.Secure.getString(App.getInstance().getContentResolver(), "enabled_notification_listeners");
        if (flat==null){Logger.log("ПРОБЛЕМА ПРОБЛЕМА!!!");return false;}
        final String[] names = flat.split(":");
        // Compares exact flattened strings, so this component must appear verbatim in the list for
        // true.
        String name = new ComponentName(App.getInstance(), NotificationListener.class).flattenToString();
        for (String s : names) {
            if (name.equals(s))  return true;
        }
        return false;
    }
}
