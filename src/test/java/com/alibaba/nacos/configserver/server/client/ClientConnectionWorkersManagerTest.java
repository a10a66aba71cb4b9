/*
 * Tests per-IP worker dispatch: tasks sent for one IP all run on one worker in submission order,
 * code outside the workers sees no current worker, and a job sent to all workers reaches each of
 * them. A second test adds a cluster client on its IP's worker, runs a disconnect action there,
 * and checks that the client is gone and that a ClientDisconnectedEvent carried it to a listener.
 */
package com.alibaba.nacos.configserver.server.client;

import com.alibaba.nacos.configserver.server.event.AbstractEventListener;
import com.alibaba.nacos.configserver.server.event.Event;
import com.alibaba.nacos.configserver.server.event.Events;
import com.alibaba.nacos.configserver.server.nacos.RichClientConnection;
import com.taobao.config.server.common.info.ClientConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

class ClientConnectionWorkersManagerTest {

    /**
     * Wraps the job in a FutureTask, dispatches it to the worker chosen for the IP and waits up to
     * five seconds, so a test can run code and read state on that worker's thread.
     */
    private static <T> T onWorkerOf(String ip, Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        ClientConnectionWorkersManager.dispatch(ip, task);
        return task.get(5, TimeUnit.SECONDS);
    }

    @Test
    void workOfOneIpRunsInOrderOnOneWorker() throws Exception {
        List<Integer> order = new CopyOnWriteArrayList<>();
        Set<ClientConnectionWorker> workers = Collections.synchronizedSet(new HashSet<>());
        for (int i = 0; i < 50; i++) {
            int n = i;
            ClientConnectionWorkersManager.dispatch("10.2.3.4", () -> {
                workers.add(ClientConnectionWorker.getWorker());
                order.add(n);
            });
        }
        // Queued behind the 50 tasks on the same worker, this empty job finishes only after them,
        // so waiting on it acts as a barrier before the asserts.
        onWorkerOf("10.2.3.4", () -> null);
        assertEquals(1, workers.size());
        assertEquals(50, order.size());
        for (int i = 0; i < 50; i++) {
            assertEquals(i, order.get(i));
        }
        // The test thread is not a worker, so getWorker returns null here.
        assertNull(ClientConnectionWorker.getWorker());

        List<Future<ClientConnectionWorker>> all = ClientConnectionWorkersManager.dispatchToAllWorkers(
            ClientConnectionWorker::getWorker);
        Set<ClientConnectionWorker> distinct = new HashSet<>();
        for (Future<ClientConnectionWorker> f : all) {
            distinct.add(f.get());
        }
        // Each worker answers with itself, so the distinct answers equal the worker count only if
        // the job reached every worker.
        assertEquals(ClientConnectionWorkersManager.workersCount(), distinct.size());
    }

    @Test
    void aClusterClientThatGoesIsRemovedAndReportedDisconnected() throws Exception {
        List<ClientConnection> gone = new ArrayList<>();
        // Created and not kept: the assertion on gone relies on this listener getting events with
        // no further registration call.
        new AbstractEventListener() {
            @Override
            public List<Class<? extends Event>> interest() {
                return Collections.singletonList(Events.ClientDisconnectedEvent.class);
            }

            @Override
            public void onEvent(Event event) {
                gone.add(((Events.ClientDisconnectedEvent) event).client);
            }
        };
        // Adding and later finding run on this IP's worker, since getWorker returns the worker of
        // the calling thread.
        ClientConnection added = onWorkerOf("10.9.9.9", () ->
            ClientConnectionWorker.getWorker().addClusterClient("10.9.9.9:4000", "192.168.0.2", null));
        assertInstanceOf(RichClientConnection.class, added);

        ClientConnection found = onWorkerOf("10.9.9.9", () -> {
            new ClientDisconnectAction("10.9.9.9:4000", "192.168.0.2").run();
            return ClientConnectionWorker.getWorker().findClusterClient("10.9.9.9:4000", "192.168.0.2");
        });

        assertNull(found);
        // Exactly one disconnect was reported, carrying a connection equal to the one added.
        assertEquals(List.of(added), gone);
    }
}
