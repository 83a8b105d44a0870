/*
 * Maps each user-selectable tap action to a media key code and a Russian display label, and turns
 * a stored code back into an action.
 */
package com.welsaren.airbattery.struct;

import android.view.KeyEvent;

/**
 * Действия, назначаемые нажатиям. Код действия — код медиа-клавиши KeyEvent
 */
public enum Action {
    None(KeyEvent.KEYCODE_UNKNOWN, "Ничего не делать"),
    PlayPause(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, "Пауза / воспроизведение"),
    Next(KeyEvent.KEYCODE_MEDIA_NEXT, "Следующий трек"),
    Previous(KeyEvent.KEYCODE_MEDIA_PREVIOUS, "Предыдущий трек");

    private final int code;
    private final String label;

    Action(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public int getCode() {
        return code;
    }

    /**
     * Возвращает действие по сохранённому коду; неизвестный код даёт None
     */
    public static Action indexOf(int code) {
        // Linear search in declaration order; the first action with that code wins, so
        // KEYCODE_MEDIA_NEXT yields Next and any unmatched code, KEYCODE_UNKNOWN included, yields
        // None.
        for (Action action : values()) {
            if (action.code == code) return action;
        }
        return None;
    }

    /**
     * The label, not the constant name, is the text any caller using toString gets.
     */
    @Override
    public String toString() {
        return label;
    }
}
