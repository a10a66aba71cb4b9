package com.alibaba.nacos.configserver.server.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivers each event, in the caller's thread, to every listener whose interest() holds the
 * event's class, then fires the events it implies.
 */
public class EventDispatcher {

    private static final Logger log = LoggerFactory.getLogger(EventDispatcher.class);

    private static final List<AbstractEventListener> LISTENERS = new CopyOnWriteArrayList<AbstractEventListener>();

    static void addEventListener(AbstractEventListener listener) {
        LISTENERS.add(listener);
    }

    public static void fireEvent(Event event) {
        for (AbstractEventListener listener : LISTENERS) {
            if (listener.interest().contains(event.getClass())) {
                try {
                    listener.onEvent(event);
                } catch (Exception e) {
                    log.error("[event-error] " + listener.getClass().getName() + ", " + e.toString(), e);
                }
            }
        }
        for (Event implied : event.implyEvents()) {
            fireEvent(implied);
        }
    }
}
