/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting;

public class RemotingException extends Exception {

    private static final long serialVersionUID = 1L;

    public RemotingException(String message, Throwable cause) {
        super(message, cause);
    }
}
