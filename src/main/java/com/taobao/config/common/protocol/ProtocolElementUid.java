/*
 * A serializable wrapper around an id string, whose toString returns that id unchanged.
 */
package com.taobao.config.common.protocol;

import java.io.Serializable;

/**
 * Identity of a protocol element.
 */
public class ProtocolElementUid implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    public ProtocolElementUid(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // A null id makes this return null.
        return id;
    }
}
