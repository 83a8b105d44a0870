package com.welsaren.airbattery.core.listener;

import com.welsaren.airbattery.struct.Action;

/**
 * Вызывается, когда пользователь выбирает действие для двойного или четверного нажатия
 */
public interface OnActionChangedListener {
    void onChanged(Action action, boolean isDouble);
}
