package com.welsaren.airbattery.core.listener;

/*
    Slave interfaces will extends from this interface in order to make listeners
    able to handle with {@link com.welsaren.airbattery.core.listener.handler.AbstractListenersHandler}
 */
public interface ListenerInterface {
}
