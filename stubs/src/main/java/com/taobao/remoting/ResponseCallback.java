/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting;

import java.util.concurrent.Executor;

/** Receives the answer to a request, or the reason none came; runs on getExecutor() (null: inline). */
public interface ResponseCallback {

    void handleResponse(Object appResponse);

    void onRemotingException(int errorType, String errorMsg);

    Executor getExecutor();
}
