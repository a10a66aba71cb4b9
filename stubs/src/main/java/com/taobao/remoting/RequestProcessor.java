/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting;

import java.util.concurrent.Executor;

/**
 * Handles the requests whose body is of class {@link #interest()}, on {@link #getExecutor()}
 * (null: the IO thread).
 */
public interface RequestProcessor<T> {

    void handleRequest(T appRequest, AppResponseOutput output);

    Class<T> interest();

    Executor getExecutor();

    /** Called when the executor refuses the request. */
    void onRejectedExecutionException(T appRequest, AppResponseOutput output);

    /** Answers one request. */
    interface AppResponseOutput {

        Connection getConnection();

        void write(Object appResponse);
    }
}
