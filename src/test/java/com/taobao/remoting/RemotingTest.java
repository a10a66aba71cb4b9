package com.taobao.remoting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.taobao.remoting.impl.RequestControlImpl;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class RemotingTest {

    @Test
    void requestOnewayTimeoutAndLifecycle() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        IOEventListener lifecycle = new IOEventListener.ConnectionLifecycleListener() {
            public void connectionOpened(Connection conn) {
                events.add("open " + conn.getRemoteAddress());
            }

            public void connectionClosed(Connection conn) {
                events.add("close " + conn.getRemoteAddress());
            }
        };
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        Server server = Remoting.serverMgr().getServer("127.0.0.1", port, Arrays.asList(lifecycle),
                Arrays.asList(new Processor<>(String.class, events, true), new Processor<>(Integer.class, events, false)));
        server.start();
        try {
            String url = "127.0.0.1:" + port + "?_IDLETIMEOUT=5&_CONNECTTIMEOUT=5000";
            Client client = Remoting.clientMgr().getAsync("test", url, Collections.emptyList(), null);
            for (int i = 0; i < 100 && !client.isConnected(); i++) {
                Thread.sleep(50);
            }
            assertTrue(client.isConnected());
            assertSame(client, Remoting.clientMgr().getAsync("test", url, Collections.emptyList(), null));
            assertEquals("open 127.0.0.1", events.poll(5, TimeUnit.SECONDS));

            for (byte protocol = 1; protocol <= 2; protocol++) {
                Callback answer = new Callback();
                client.invokeWithCallback("ping" + protocol, answer, new RequestControlImpl(protocol));
                assertEquals("echo ping" + protocol, answer.result());
            }

            client.oneway(7, new RequestControlImpl((byte) 2));
            assertEquals("oneway 7", events.poll(5, TimeUnit.SECONDS));

            Callback noAnswer = new Callback();
            client.invokeWithCallback(8, noAnswer, new RequestControlImpl((byte) 2, 300));
            assertEquals("oneway 8", events.poll(5, TimeUnit.SECONDS));
            assertTrue(noAnswer.result().startsWith("error 1 "));

            assertEquals(1, server.allConnectionSnapshot().size());
            client.destroy("test over");
            assertEquals("close 127.0.0.1", events.poll(5, TimeUnit.SECONDS));
        } finally {
            server.stop();
            server.stop();
        }
    }

    /** Answers a String with "echo ..."; records an Integer and never answers. */
    private static class Processor<T> implements RequestProcessor<T> {
        private final Class<T> type;
        private final BlockingQueue<String> events;
        private final boolean answer;

        Processor(Class<T> type, BlockingQueue<String> events, boolean answer) {
            this.type = type;
            this.events = events;
            this.answer = answer;
        }

        public void handleRequest(T request, AppResponseOutput output) {
            if (answer) {
                output.write("echo " + request);
            } else {
                events.add("oneway " + request);
            }
        }

        public Class<T> interest() {
            return type;
        }

        public Executor getExecutor() {
            return Runnable::run;
        }

        public void onRejectedExecutionException(T request, AppResponseOutput output) {
            output.write("rejected");
        }
    }

    private static class Callback extends CompletableFuture<String> implements ResponseCallback {
        public void handleResponse(Object response) {
            complete(String.valueOf(response));
        }

        public void onRemotingException(int type, String message) {
            complete("error " + type + " " + message);
        }

        public Executor getExecutor() {
            return null;
        }

        String result() throws Exception {
            return get(5, TimeUnit.SECONDS);
        }
    }
}
