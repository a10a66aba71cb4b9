/*
 * Base for serializable events; each instance takes its sequence number from one counter shared
 * across the JVM.
 */
package com.alibaba.nacos.common.notify;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Abstract event class.
 *
 **/
public abstract class Event implements Serializable {
    
    private static final long serialVersionUID = -3731383194964997493L;
    
    private static final AtomicLong SEQUENCE = new AtomicLong(0);
    
    /**
     * Taken atomically at construction, so numbers start at 0 and differ across threads.
     */
    private final long sequence = SEQUENCE.getAndIncrement();
    
    /**
     * get sequence.
     *
     * @return long
     */
    public long sequence() {
        return sequence;
    }
}
