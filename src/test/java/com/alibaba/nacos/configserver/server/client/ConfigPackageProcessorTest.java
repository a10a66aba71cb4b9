/*
 * Runs end-to-end tests against a config server started as a separate process on free local ports.
 * Test clients connect to its client port through the remoting library and send ProtocolPackages
 * of one publish, subscribe or unpublish element each, while SDK commands POSTed in Hessian to its
 * HTTP port query the registry. Subscribers record every pushed UserDataElement as a sorted list
 * of strings, and awaitPush waits for one such list, so tests observe pushes as whole states. Each
 * test uses its own data ids, so what one test registers does not show up in another's queries.
 */
package com.alibaba.nacos.configserver.server.client;

import com.alibaba.nacos.configserver.server.misc.AbstractServerConnectionFactory;
import com.alibaba.nacos.configserver.server.utils.SerializeUtils;
import com.caucho.hessian.io.HessianInput;
import com.taobao.config.common.Revision;
import com.taobao.config.common.protocol.ProtocolElement;
import com.taobao.config.common.protocol.ProtocolPackage;
import com.taobao.config.common.protocol.PublishElement;
import com.taobao.config.common.protocol.SubscribeElement;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.common.protocol.UnpublishElement;
import com.taobao.config.common.protocol.UserDataElement;
import com.taobao.config.server.common.dataobject.Command;
import com.taobao.config.server.common.dataobject.PurePublisherInfo;
import com.taobao.remoting.Client;
import com.taobao.remoting.Connection;
import com.taobao.remoting.IOEventListener;
import com.taobao.remoting.Remoting;
import com.taobao.remoting.RequestProcessor;
import com.taobao.remoting.ResponseCallback;
import com.taobao.remoting.impl.RequestControlImpl;
import com.taobao.remoting.serialize.impl.ConnRequestSerialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.alibaba.nacos.configserver.server.misc.ConfigServerStartupTest.freePort;
import static com.alibaba.nacos.configserver.server.misc.ConfigServerStartupTest.startVipserver;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Publish, subscribe, unpublish and disconnect, with changes reaching subscribers through the
 * registry's ServiceChangedEvent: clients of the stubs' remoting do these on the client port of
 * a Vipserver started in its own JVM, the way the README starts it.
 */
public class ConfigPackageProcessorTest {

    /**
     * Static, so JUnit creates this directory once for the class and removes it after all tests;
     * the server's config file is written into it.
     */
    @TempDir
    static Path dir;

    /**
     * Kept so the process can be stopped after all tests.
     */
    static Process vipserver;

    /**
     * Port the remoting clients connect to, chosen at start-up.
     */
    static int clientPort;

    /**
     * Port that receives the SDK commands.
     */
    static int httpPort;

    @BeforeAll
    static void start() throws Exception {
        // Must run before any client sends, so packages and Swizzles leave this side in the same
        // list forms the server reads.
        new AbstractServerConnectionFactory(); // the server's Hessian codecs, for this side too
        clientPort = freePort();
        httpPort = freePort();
        // Written before launch so the server reads these ports when it starts; the cluster port
        // takes a third free port that no test connects to.
        Files.writeString(dir.resolve("confsrv.conf"), "serverPort=" + clientPort + "\nclusterServerPort="
            + freePort() + "\nhttpServerPort=" + httpPort + "\nbindToAll=false\nserverIp=127.0.0.1\npushDelay=100\n");
        // Launched in its own JVM with the directory and both ports, on loopback.
        vipserver = startVipserver(dir, "127.0.0.1", clientPort, httpPort);
    }

    @AfterAll
    static void stopVipserver() throws Exception {
        // destroy requests termination; waitFor then bounds the shutdown to 30 seconds.
        vipserver.destroy();
        vipserver.waitFor(30, TimeUnit.SECONDS);
    }

    @Test
    void twoClientsPublishToOneGroupAndThePublisherQueryFindsEach() throws Exception {
        TestClient a = new TestClient("j20-a");
        TestClient b = new TestClient("j20-b");
        // The answer is the value the server writes back for the package; true means the publish
        // was accepted.
        assertEquals(true, a.send(publish("j20.svc", "pa", "10.0.0.1:8080/svc?v=1", 1)));
        assertEquals(true, b.send(publish("j20.svc", "pb", "10.0.0.2:8080/svc?v=1", 1)));

        // A host id is a connection's local address and port, so two connections from one machine
        // count as two publishers.
        assertEquals(Set.of(a.hostId(), b.hostId()), publisherHosts("j20.svc"));
        // Given the data id, the publisher's client id and the loopback IP, the query returns that
        // one publisher's info.
        PurePublisherInfo info = (PurePublisherInfo) sdk("queryPublisherInfo", "j20.svc", "pa", "127.0.0.1");
        assertEquals(a.hostId(), info.getHostId());
        assertEquals(Collections.singletonList("G"), info.getGroups());
        // The publish gave a null tenant, and the server reports DEFAULT_TENANT for it.
        assertEquals("DEFAULT_TENANT", info.getTenant());
        assertEquals(b.hostId(), ((PurePublisherInfo) sdk("queryPublisherInfo", "j20.svc", "pb", "127.0.0.1")).getHostId());
        // pages count from 1: the second page of one holds the second publisher
        assertEquals(1, ((List<?>) sdk("queryPublisherInfoByPattern", "j20.svc", "G", "*", "2", "2")).size());
        a.close();
        b.close();
    }

    @Test
    void subscriberIsPushedTheGroupAndPushedAgainWhenAPublisherChangesItsData() throws Exception {
        TestClient a = new TestClient("j21-a");
        TestClient b = new TestClient("j21-b");
        // c has already been pushed both publishers' first data, so the awaitPush below needs a
        // later push.
        TestClient c = subscriberOfTwoPublishers("j21", a, b);

        // Revision 2 replaces a's data; the expected push holds a's new data and b's unchanged
        // data.
        assertEquals(true, a.send(publish("j21.svc", "pa", "10.0.0.3:8080/svc", 2)));
        c.awaitPush("10.0.0.2:8080/svc", "10.0.0.3:8080/svc");
        a.close();
        b.close();
        c.close();
    }

    @Test
    void unpublishAndDisconnectEmptyTheRegistryAndPushTheShrinkingList() throws Exception {
        TestClient a = new TestClient("j22-a");
        TestClient b = new TestClient("j22-b");
        TestClient c = subscriberOfTwoPublishers("j22", a, b);

        // A null tenant, as in the publish, so the unpublish names the same group.
        assertEquals(true, a.send(new UnpublishElement("j22.svc", "G", null)));
        // Unpublishing a data id this client never published still answers true.
        assertEquals(true, a.send(new UnpublishElement("j22.none", "G", null)));
        // Only b's data remain in the next matching push.
        c.awaitPush("10.0.0.2:8080/svc");
        assertEquals(Set.of(b.hostId()), publisherHosts("j22.svc"));

        // No unpublish from b: closing its connection alone must remove its publisher and bring a
        // push.
        b.close();
        // With no arguments this waits for a push that holds no data at all.
        c.awaitPush();
        assertEquals(Set.of(), publisherHosts("j22.svc"));
        c.close();
        a.close();
    }

    @Test
    void dataThatIsNoAddressIsRefusedAndTheConnectionStaysUsable() throws Exception {
        TestClient a = new TestClient("refused");
        // Data the server refuses come back as a String naming the exception instead of true.
        Object answer = a.send(publish("refused.svc", "pa", "not-an-address", 1));
        assertInstanceOf(String.class, answer);
        assertTrue(((String) answer).contains("IllegalArgumentException"), (String) answer);
        assertEquals(Set.of(), publisherHosts("refused.svc"));

        // The same client on the same connection then publishes valid data and succeeds, so a
        // refusal leaves the connection open.
        assertEquals(true, a.send(publish("refused.svc", "pa", "10.0.0.1:8080?v=1", 1)));
        assertEquals(Set.of(a.hostId()), publisherHosts("refused.svc"));
        a.close();
    }

    /**
     * a and b publish to the group of dataId name + ".svc"; a third client subscribes and is
     * pushed both data.
     */
    private static TestClient subscriberOfTwoPublishers(String name, TestClient a, TestClient b) throws Exception {
        TestClient c = new TestClient(name + "-c");
        // Both publish at revision 1 under one data id, group G and datum d1.
        assertEquals(true, a.send(publish(name + ".svc", "pa", "10.0.0.1:8080/svc", 1)));
        assertEquals(true, b.send(publish(name + ".svc", "pb", "10.0.0.2:8080/svc", 1)));
        // Subscribes as client sc with datum d1, in the same group and null tenant as the
        // publishes.
        assertEquals(true, c.send(new SubscribeElement("sc", name + ".svc", "G", null, "d1")));
        // Partial pushes before the full list are skipped; this returns at the push that holds
        // both data.
        c.awaitPush("10.0.0.1:8080/svc", "10.0.0.2:8080/svc");
        return c;
    }

    /**
     * Every test publishes to group G with a null tenant and datum d1; the one data string is
     * wrapped in a Swizzle, so it travels Hessian-encoded and is decoded only on the subscribing
     * client.
     */
    private static PublishElement publish(String dataId, String clientId, String data, long revision) {
        return new PublishElement(clientId, dataId, "G", null, "d1", Arrays.asList(new Swizzle(data)),
            new Revision(revision));
    }

    /**
     * The host ids of the group's publishers, by the SDK command queryPublisherInfoByPattern.
     */
    private static Set<String> publisherHosts(String dataId) throws Exception {
        Set<String> hosts = new HashSet<>();
        // Called with the star pattern and paging arguments 0 and 10, which the tests use to list
        // a group's publishers; no group here has more than two.
        for (Object info : (List<?>) sdk("queryPublisherInfoByPattern", dataId, "G", "*", "0", "10")) {
            // Only host ids are compared, since they tell the test clients apart.
            hosts.add(((PurePublisherInfo) info).getHostId());
        }
        return hosts;
    }

    /**
     * An SDK command, POSTed in Hessian to the HTTP port.
     */
    private static Object sdk(String action, Object... params) throws Exception {
        return sdkAt("127.0.0.1", httpPort, action, params);
    }

    public static Object sdkAt(String host, int port, String action, Object... params) throws Exception {
        // SDK commands go to the root path of the HTTP port.
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + host + ":" + port + "/").openConnection();
        http.setRequestMethod("POST");
        http.setRequestProperty("config-sdk", "test");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // The Command is encoded with the server's own Hessian helper, so the body has the
            // form the server reads.
            out.write(SerializeUtils.hessianSerialize(new Command(action, params)));
        }
        // Any status but 200 fails the test before the body is read.
        assertEquals(200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            // The answer is a single Hessian value whose type depends on the action, such as a
            // PurePublisherInfo or a List of them.
            return new HessianInput(in).readObject();
        }
    }

    /**
     * One connection to the client port; it answers pushes and keeps their data, as text.
     */
    public static final class TestClient implements IOEventListener.ConnectionLifecycleListener,
        RequestProcessor<ProtocolPackage> {

        /**
         * One entry per pushed UserDataElement, queued in arrival order for awaitPush.
         */
        private final BlockingQueue<List<String>> pushes = new LinkedBlockingQueue<>();

        /**
         * Set by connectionOpened on a remoting thread; volatile so the constructor's wait loop
         * and hostId see it.
         */
        private volatile Connection conn;

        private final Client client;

        TestClient(String name) throws InterruptedException {
            // Connects to the server started for this class.
            this(name, "127.0.0.1", clientPort);
        }

        public TestClient(String name, String host, int port) throws InterruptedException {
            // This object is registered both as connection listener and as processor of pushed
            // packages; the connection comes up asynchronously, hence the polling below.
            client = Remoting.clientMgr().getAsync(name, host + ":" + port,
                Collections.singletonList(this), Collections.singletonList(this));
            long deadline = System.currentTimeMillis() + 10_000;
            // hostId needs conn, which only connectionOpened sets, so the loop waits for both; it
            // polls every 20 ms and fails after 10 seconds.
            while (!client.isConnected() || conn == null) {
                assertTrue(System.currentTimeMillis() < deadline, "not connected");
                Thread.sleep(20);
            }
        }

        /**
         * Wraps the element in a one-element ProtocolPackage, sends it with Hessian request
         * serialization and a 10-second timeout, and waits on a future that the callback
         * completes; a remoting error surfaces as an ExecutionException around an IOException.
         */
        public Object send(ProtocolElement element) throws Exception {
            ProtocolPackage pp = new ProtocolPackage();
            pp.addElement(element);
            CompletableFuture<Object> answer = new CompletableFuture<>();
            client.invokeWithCallback(pp, new ResponseCallback() {
                @Override
                public void handleResponse(Object response) {
                    answer.complete(response);
                }

                @Override
                public void onRemotingException(int type, String msg) {
                    answer.completeExceptionally(new IOException(msg));
                }

                @Override
                public Executor getExecutor() {
                    return null;
                }
            }, new RequestControlImpl(ConnRequestSerialization.HESSIAN, 10_000));
            // The 15-second wait is longer than the 10-second request timeout given above.
            return answer.get(15, TimeUnit.SECONDS);
        }

        /**
         * Waits for a push whose data are exactly these, in any order; earlier pushes may show
         * states on the way.
         */
        public void awaitPush(String... expected) throws InterruptedException {
            // Sorted because recorded pushes are sorted, so equality ignores order: awaitPush(y,
            // x) matches a push recorded as [x, y].
            List<String> want = new ArrayList<>(Arrays.asList(expected));
            Collections.sort(want);
            List<List<String>> seen = new ArrayList<>();
            long deadline = System.currentTimeMillis() + 15_000;
            while (System.currentTimeMillis() < deadline) {
                // Polls in 200 ms steps so the deadline is checked even when no push arrives; null
                // only means the poll timed out.
                List<String> data = pushes.poll(200, TimeUnit.MILLISECONDS);
                // Non-matching pushes are consumed and kept only for the failure message, so a
                // later awaitPush cannot see them.
                if (want.equals(data)) {
                    return;
                }
                if (data != null) {
                    seen.add(data);
                }
            }
            // The failure lists every non-matching push seen, which shows the states the
            // subscriber passed through.
            fail("no push of " + want + "; pushes seen: " + seen);
        }

        /**
         * The server identifies this client by its local address and port, the same value the
         * publisher queries report as host id.
         */
        public String hostId() {
            return "127.0.0.1:" + conn.getLocalPort();
        }

        public void close() {
            client.destroy("test done");
        }

        @Override
        public void connectionOpened(Connection conn) {
            // Stored for hostId and for the constructor's wait.
            this.conn = conn;
        }

        @Override
        public void connectionClosed(Connection conn) {
        }

        @Override
        public void handleRequest(ProtocolPackage pp, AppResponseOutput output) {
            for (ProtocolElement element : pp.getElements()) {
                if (element instanceof UserDataElement) {
                    // Copied because extractShelteredData replaces entries in place, which leaves
                    // the element's own list unchanged.
                    List<Object> data = new ArrayList<>(((UserDataElement) element).getData());
                    // Swizzles become their decoded values; an entry that fails to decode stays a
                    // Swizzle and is recorded by its toString.
                    UserDataElement.extractShelteredData(data);
                    List<String> text = new ArrayList<>();
                    data.forEach(d -> text.add(String.valueOf(d)));
                    // Sorted so awaitPush can compare regardless of the order the server sent the
                    // data.
                    Collections.sort(text);
                    pushes.add(text);
                }
            }
            // Every push is answered true, whatever elements it held.
            output.write(true);
        }

        @Override
        public Class<ProtocolPackage> interest() {
            // Only ProtocolPackage requests reach this processor.
            return ProtocolPackage.class;
        }

        @Override
        public Executor getExecutor() {
            return null;
        }

        @Override
        public void onRejectedExecutionException(ProtocolPackage pp, AppResponseOutput output) {
        }
    }
}
