/*
 * Spreads jobs over a fixed array of single-thread workers built when the class loads. dispatch
 * sends a job to the worker picked by its key's hash, so jobs with the same key run one after
 * another in submission order. dispatchToAll and dispatchToAllWorkers hand the same job to every
 * worker.
 */
package com.alibaba.nacos.configserver.server.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The client workers: all work on one client IP runs, in order, on the worker chosen by that IP.
 */
public class ClientConnectionWorkersManager {

    /**
     * There are at least two workers, or one per processor if that is more, and the array size
     * never changes after load.
     */
    static final ClientConnectionWorker[] WORKERS = new ClientConnectionWorker[Math.max(2,
        Runtime.getRuntime().availableProcessors())];

    static {
        for (int i = 0; i < WORKERS.length; i++) {
            WORKERS[i] = new ClientConnectionWorker(i);
        }
    }

    static ClientConnectionWorker worker(String key) {
        // floorMod keeps the index in range even for a negative hash: with 4 workers, a hash of -7
        // gives 1, where % would give -3.
        return WORKERS[Math.floorMod(key.hashCode(), WORKERS.length)];
    }

    public static void dispatch(String key, Runnable job) {
        worker(key).execute(job);
    }

    public static void dispatchToAll(Runnable job) {
        for (ClientConnectionWorker worker : WORKERS) {
            worker.execute(job);
        }
    }

    public static <T> List<Future<T>> dispatchToAllWorkers(Callable<T> job) {
        List<Future<T>> futures = new ArrayList<Future<T>>(WORKERS.length);
        for (ClientConnectionWorker worker : WORKERS) {
            // The same Callable runs once on each worker, and the futures come back in worker
            // order.
            futures.add(worker.submit(job));
        }
        return futures;
    }

    public static int workersCount() {
        return WORKERS.length;
    }

    public static String workersStatus() {
        StringBuilder sb = new StringBuilder("Workers:");
        for (ClientConnectionWorker worker : WORKERS) {
            sb.append(' ').append(worker.status());
        }
        return sb.toString();
    }
}
