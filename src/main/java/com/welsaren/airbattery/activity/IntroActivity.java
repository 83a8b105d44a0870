/*
 * Hosts the intro screens: a ViewPager pages through the welcome and setup slides, and a fragment
 * lifecycle callback wires the setup slide's two buttons once its view exists. The buttons lead
 * back into goToDevicesChoosing and goToSettings through their listener objects, each of which is
 * handed this activity. Location permission is requested directly in onCreate, alongside building
 * the pager. goToDevicesChoosing picks the next screen from the live Bluetooth state, so the same
 * tap can lead to three different activities.
 */
package com.welsaren.airbattery.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welsaren.airbattery.R;
import com.welsaren.airbattery.activity.support.IntroActivityDevicesClickListener;
import com.welsaren.airbattery.activity.support.IntroActivitySettingsClickListener;
import com.welsaren.airbattery.activity.support.Slide;
import com.welsaren.airbattery.core.BtAdapter;
import com.welsaren.airbattery.core.util.Util;
import com.welsaren.airbattery.helper.AppCompatActivityPermissionsHelper;

/**
 * Вводные слайды и начало настройки
 */
public class IntroActivity extends AppCompatActivity {
    /**
     * Request code handed to the permissions helper together with the location permission.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * Array order is page order, and getCount returns its length, so adding a layout here adds a
     * page at that position.
     */
    private static final int[] SLIDES = {R.layout.intro_slide_welcome, R.layout.intro_slide_setup};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // Кнопки слайда настройки подключаются, когда создается его вид
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                // Slides are created lazily by the pager, so buttons are wired per view creation;
                // the layout check keeps the welcome slide untouched, and the false flag passed on
                // registration limits the callback to this manager's own fragments, not their
                // children.
                if (f instanceof Slide && ((Slide) f).layoutEquals(R.layout.intro_slide_setup)) {
                    v.findViewById(R.id.intro_devices_btn).setOnClickListener(new IntroActivityDevicesClickListener(IntroActivity.this));
                    v.findViewById(R.id.intro_settings_btn).setOnClickListener(new IntroActivitySettingsClickListener(IntroActivity.this));
                }
            }
        }, false);

        ViewPager pager = findViewById(R.id.intro_pager);
        // With this behaviour only the slide on screen is moved to the resumed state; neighbours
        // the pager keeps alive stop at started.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The pager asks only for positions below getCount, so the index stays inside
                // SLIDES.
                return Slide.newInstance(SLIDES[position]);
            }

            @Override
            public int getCount() {
                return SLIDES.length;
            }
        });

        // Сканирование заряда наушников требует доступа к местоположению
        new AppCompatActivityPermissionsHelper(this).directRequestPermissions(REQUEST_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Выбор наушников: сначала включение Bluetooth, без сопряжённых устройств — помощь с сопряжением
     */
    public void goToDevicesChoosing() {
        // Bluetooth is checked first because a disabled adapter is sent to BluetoothActivity,
        // which receives DevicesActivity's class name under the "class" extra; with Bluetooth on,
        // an empty paired list leads to pairing instead.
        Intent intent;
        if (!BtAdapter.isBluetoothEnabled())
            intent = new Intent(this, BluetoothActivity.class).putExtra("class", DevicesActivity.class.getName());
        else if (BtAdapter.getPairedDevices().isEmpty())
            intent = new Intent(this, PairingActivity.class);
        else
            intent = new Intent(this, DevicesActivity.class);
        startActivity(intent);
    }

    /**
     * Доступ к уведомлениям нужен слушателю медиа-сессий в Core
     */
    public void goToSettings() {
        Util.goToListenerSettings();
    }
}
