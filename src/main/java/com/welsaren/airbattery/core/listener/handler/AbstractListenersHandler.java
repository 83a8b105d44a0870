package com.welsaren.airbattery.core.listener.handler;

import android.util.SparseArray;

import com.welsaren.airbattery.core.listener.ListenerInterface;

import java.util.ArrayList;

/*
    Базовый обработчик, хранящий слушателей по хешкоду их класса
 */
public abstract class AbstractListenersHandler<T extends ListenerInterface> {

    /**
     * Keyed by the listener class's hashCode, so each class holds at most one listener. Adding
     * again for the same class replaces the previous one.
     */
    SparseArray<T> listeners = new SparseArray<>();

    /*
        Добавление слушателя на обновления

        @param li — интерфейс из обработчика, который реализует слушатель
     */
    public final void addListener(Class cls, T li) {
        listeners.put(cls.hashCode(), li);
    }

    /*
        Удаление слушателя из массива слушателей обновлений

        @param cls — класс слушателя
     */
    public final void removeListener(Class cls) {
        listeners.remove(cls.hashCode());
    }

    /*
        Удаление слушателей по списку ключей

        @param hashCodes — хешкоды классов слушателей
     */
    public final void removeListeners(ArrayList<Integer> hashCodes) {
        // Removing an absent key does nothing, so duplicates in the list are harmless.
        for (int i = 0; i < hashCodes.size(); ++i) {
            listeners.remove(hashCodes.get(i));
        }
    }

}
