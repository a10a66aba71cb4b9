package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.client.ConfigPackageProcessorTest.TestClient;
import com.alibaba.nacos.configserver.server.misc.AbstractServerConnectionFactory;
import com.taobao.config.common.Revision;
import com.taobao.config.common.protocol.PublishElement;
import com.taobao.config.common.protocol.SubscribeElement;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.dataobject.PurePublisherInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.alibaba.nacos.configserver.server.client.ConfigPackageProcessorTest.sdkAt;
import static com.alibaba.nacos.configserver.server.misc.ConfigServerStartupTest.freePort;
import static com.alibaba.nacos.configserver.server.misc.ConfigServerStartupTest.startVipserver;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Cluster sync between two Vipservers, each in its own JVM as the README starts it, on 127.0.0.1
 * (A) and 127.0.0.2 (B) with the same config-server ports and each other in their server lists.
 */
class ClusterSyncTest {

    private static final String A = "127.0.0.1";

    private static final String B = "127.0.0.2";

    @TempDir
    Path dir;

    private int clientPort;

    private int httpPort;

    private final List<Process> nodes = new ArrayList<>();

    /**
     * A client's publish on A reaches B as a cluster client and B's subscriber. B, restarted, knows
     * nothing of it: it answers A's renew false and A sends the client's full state again. The
     * client's disconnect from A then removes it from B and pushes B's subscriber the empty list.
     */
    @Test
    void peerHoldsAClientsDataWhileTheClientStaysAndDropsItWhenItGoes() throws Exception {
        new AbstractServerConnectionFactory(); // the server's Hessian codecs, for this side too
        clientPort = freePort();
        httpPort = freePort();
        int clusterPort = freePort();
        for (String ip : Arrays.asList(A, B)) {
            Path home = Files.createDirectories(dir.resolve(ip));
            // openSplitSkyWalkerPushData=false: pushes carry the data of cluster clients too
            Files.writeString(home.resolve("confsrv.conf"), "serverPort=" + clientPort + "\nclusterServerPort="
                + clusterPort + "\nhttpServerPort=" + httpPort + "\nbindToAll=false\nserverIp=" + ip
                + "\nserverlist=" + A + "," + B + "\npushDelay=100\nopenSplitSkyWalkerPushData=false\n");
        }
        try {
            start(A);
            start(B);
            TestClient subscriber = subscribeOnB("j23-sub");
            TestClient publisher = new TestClient("j23-pub", A, clientPort);
            assertEquals(true, publisher.send(new PublishElement("pc", "j23.svc", "G", null, "d1",
                Arrays.asList(new Swizzle("10.0.0.1:8080/svc")), new Revision(1))));
            subscriber.awaitPush("10.0.0.1:8080/svc");
            assertEquals(List.of("pc"), publishersOnB(publisher.hostId()));

            subscriber.close();
            Process oldB = nodes.remove(1);
            oldB.destroy();
            oldB.waitFor(30, TimeUnit.SECONDS);
            start(B);
            long deadline = System.currentTimeMillis() + 60_000; // A renews every 30 s
            while (publishersOnB(publisher.hostId()).isEmpty()) {
                assertTrue(System.currentTimeMillis() < deadline, "no full sync after the renew");
                Thread.sleep(500);
            }
            subscriber = subscribeOnB("j23-sub2", "10.0.0.1:8080/svc");

            publisher.close();
            subscriber.awaitPush();
            assertEquals(List.of(), publishersOnB(publisher.hostId()));
            subscriber.close();
        } finally {
            for (Process node : nodes) {
                node.destroy();
                node.waitFor(30, TimeUnit.SECONDS);
            }
        }
    }

    private void start(String ip) throws Exception {
        Path home = dir.resolve(ip);
        nodes.add(startVipserver(home, ip, clientPort, httpPort));
    }

    /**
     * A client of B that subscribes to j23.svc and is pushed these data first.
     */
    private TestClient subscribeOnB(String name, String... data) throws Exception {
        TestClient subscriber = new TestClient(name, B, clientPort);
        assertEquals(true, subscriber.send(new SubscribeElement("sc", "j23.svc", "G", null, "d1")));
        subscriber.awaitPush(data);
        return subscriber;
    }

    /**
     * The client ids of the publishers of j23.svc that B's registry holds for this host.
     */
    private List<String> publishersOnB(String hostId) throws Exception {
        List<String> clientIds = new ArrayList<>();
        for (Object info : (List<?>) sdkAt(B, httpPort, "queryPublisherInfoByPattern", "j23.svc", "G", "*", "0",
            "10")) {
            if (hostId.equals(((PurePublisherInfo) info).getHostId())) {
                clientIds.add(((PurePublisherInfo) info).getClientId());
            }
        }
        return clientIds;
    }
}
