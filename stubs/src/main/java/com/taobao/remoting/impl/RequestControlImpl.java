/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting.impl;

import com.taobao.remoting.RequestControl;

public class RequestControlImpl implements RequestControl {

    private static final long DEFAULT_TIMEOUT_MS = 10000L;

    private final byte protocol;
    private final long timeoutMillis;

    public RequestControlImpl(byte protocol) {
        this(protocol, DEFAULT_TIMEOUT_MS);
    }

    public RequestControlImpl(byte protocol, long timeoutMillis) {
        this.protocol = protocol;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public byte getProtocol() {
        return protocol;
    }

    @Override
    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}
