/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting;

/**
 * How a message is sent: the body's serialization and, for a request, how long to wait for the
 * answer.
 */
public interface RequestControl {

    /** 1: Java serialization, 2: Hessian. */
    byte getProtocol();

    long getTimeoutMillis();
}
