package com.alibaba.nacos.configserver.server.event;

import java.util.List;

/**
 * A listener of config-server events; it registers itself with the dispatcher when built.
 */
public abstract class AbstractEventListener {

    public AbstractEventListener() {
        EventDispatcher.addEventListener(this);
    }

    public abstract List<Class<? extends Event>> interest();

    public abstract void onEvent(Event event);
}
