/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting;

/** Marker for the listeners handed to a server or client. */
public interface IOEventListener {

    interface ConnectionLifecycleListener extends IOEventListener {

        void connectionOpened(Connection conn);

        void connectionClosed(Connection conn);
    }
}
