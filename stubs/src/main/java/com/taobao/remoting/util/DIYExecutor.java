/*
 * Stand-in: replaces the outside library com.taobao.remoting (no registry serves it). Own code,
 * written from its callers in 002_com; built on mina-core 1.1.7 and hessian.
 */
package com.taobao.remoting.util;

import java.util.concurrent.Executor;

/** Runs each task in the calling thread. */
public final class DIYExecutor implements Executor {

    private static final DIYExecutor INSTANCE = new DIYExecutor();

    private DIYExecutor() {
    }

    public static DIYExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
