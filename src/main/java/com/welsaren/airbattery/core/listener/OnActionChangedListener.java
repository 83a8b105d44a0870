package com.welsaren.airbattery.core.listener;

import com.welsaren.airbattery.struct.Action;

/**
 * Called when an Action is switched on or off.
 */
public interface OnActionChangedListener {
    void onChanged(Action action, boolean enabled);
}
