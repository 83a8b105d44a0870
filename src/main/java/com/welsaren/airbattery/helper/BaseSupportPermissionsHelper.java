/*
 * Abstract base for permission helpers that keeps the host object given at construction and leaves
 * fragment manager, context, rationale checks and direct requests to subclasses for their host
 * type.
 */
package com.welsaren.airbattery.helper;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Основа помощников запроса разрешений: хранит хозяина (активити или фрагмент)
 */
public abstract class BaseSupportPermissionsHelper<T> {
    /**
     * Fixed at construction; getHost returns the same object for the helper's lifetime.
     */
    private final T host;

    public BaseSupportPermissionsHelper(T host) {
        this.host = host;
    }

    public T getHost() {
        return host;
    }

    public abstract FragmentManager getSupportFragmentManager();

    public abstract void directRequestPermissions(int requestCode, String... permissions);

    public abstract boolean shouldShowRequestPermissionRationale(String permission);

    public abstract Context getContext();
}
