/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting.impl;

/**
 * One frame on the wire: [type][id][protocol][body]; a length prefix is added when it is written
 * to a socket.
 */
public class ConnectionRequest {

    public static final byte REQUEST = 0;
    public static final byte ONEWAY = 1;
    public static final byte RESPONSE = 2;
    /** A response whose body is the text of the failure. */
    public static final byte ERROR = 3;

    public final byte type;
    public final long id;
    public final byte protocol;
    public final Object body;

    public ConnectionRequest(Object body) {
        this(REQUEST, 0L, (byte) 0, body);
    }

    public ConnectionRequest(byte type, long id, byte protocol, Object body) {
        this.type = type;
        this.id = id;
        this.protocol = protocol;
        this.body = body;
    }
}
