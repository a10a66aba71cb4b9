/*
 * Immutable pairing of a serializable payload with the revision it was stored under.
 */
package com.taobao.config.server.common.info;

import com.taobao.config.common.Revision;
import com.taobao.config.common.protocol.Swizzle;

import java.io.Serializable;
import java.util.Properties;

/**
 * 
 * @ClassName: RevisedData
 * @Description: 封装dataId的数据及其revision
 */
public final class RevisedData implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Serializable data;
    private final Revision     revision;

    public RevisedData(Serializable data, Revision revision) {
        super();
        this.data = data;
        this.revision = revision;
    }

    public Serializable getData() {
        // Wraps a raw payload in a new Swizzle on every call, unless it already is one;
        // getExtractData returns the payload as stored.
        return data instanceof Swizzle ? data : new Swizzle(data);
    }

    public Serializable getExtractData() {
        return data;
    }

    public Revision getRevision() {
        return this.revision;
    }

    public static boolean isSupportDataType(Serializable data) {
        // Compares exact classes, so subclasses of Properties are rejected, and a null argument
        // throws NullPointerException.
        return data.getClass() == String.class || data.getClass() == Properties.class;
    }

}
