/*
 * Adapts the permission helper base to a host Fragment, so permission requests and rationale
 * checks go through the fragment rather than its activity.
 */
package com.welsaren.airbattery.helper;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

class SupportFragmentPermissionHelper extends BaseSupportPermissionsHelper<Fragment> {

    public SupportFragmentPermissionHelper(Fragment host) {
        super(host);
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // Uses the child manager so dialogs shown here belong to this fragment.
        return getHost().getChildFragmentManager();
    }

    @Override
    public void directRequestPermissions(int requestCode, String... permissions) {
        // Requesting through the fragment sends results to the fragment's own
        // onRequestPermissionsResult.
        getHost().requestPermissions(permissions, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return getHost().shouldShowRequestPermissionRationale(permission);
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, which is null while the fragment is not attached.
        return getHost().getActivity();
    }
}
