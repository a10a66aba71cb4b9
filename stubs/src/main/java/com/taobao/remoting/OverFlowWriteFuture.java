/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting;

import org.apache.mina.common.IoSession;

/** Refuses a write while a connection already has more than the threshold of bytes queued. */
public final class OverFlowWriteFuture {

    private static volatile int threshold = 16 << 20;

    private OverFlowWriteFuture() {
    }

    /** Lifts the limit: the caller does its own flow control. */
    public static void clearThreshold() {
        threshold = Integer.MAX_VALUE;
    }

    static boolean overflows(IoSession session) {
        return session.getScheduledWriteBytes() > threshold;
    }
}
