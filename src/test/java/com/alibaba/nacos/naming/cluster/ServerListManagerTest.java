/*
 * Checks that ServerListManager reads conf/cluster.conf under the directory held in
 * SystemUtils.NACOS_HOME, and that it tells a registered ServerChangeListener only when the member
 * list read from that file has changed. The test points that static field at a JUnit temp
 * directory and registers a listener that records each list it receives. It then drives refresh()
 * by hand while rewriting the file, and puts the saved home back after each test.
 */
package com.alibaba.nacos.naming.cluster;

import com.alibaba.nacos.core.utils.SystemUtils;
import com.alibaba.nacos.naming.boot.RunningConfig;
import com.alibaba.nacos.naming.cluster.servers.Server;
import com.alibaba.nacos.naming.cluster.servers.ServerChangeListener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ServerListManagerTest {

    @TempDir
    Path home;

    /**
     * Read when the test instance is built, before the test overwrites the static field, so
     * restore() can put the earlier value back and the temp path does not leak into later tests.
     */
    String savedHome = SystemUtils.NACOS_HOME;

    @AfterEach
    void restore() {
        SystemUtils.NACOS_HOME = savedHome;
    }

    @Test
    void readsClusterConfAndTellsListenersOfChanges() throws Exception {
        SystemUtils.NACOS_HOME = home.toString();
        // Only the directory is created here; the file itself does not exist until it is first
        // written below.
        Path conf = Files.createDirectories(home.resolve("conf")).resolve("cluster.conf");
        List<List<Server>> calls = new ArrayList<>();
        ServerListManager manager = new ServerListManager();
        manager.listen(new ServerChangeListener() {
            public void onChangeServerList(List<Server> servers) {
                calls.add(servers);
            }

            public void onChangeHealthyServerList(List<Server> servers) {
            }
        });

        // With no conf file yet, a refresh must not notify at all.
        manager.refresh();
        assertEquals(0, calls.size());

        // Comment and blank lines are dropped and entries are trimmed, giving two members, the
        // second without a port.
        Files.writeString(conf, "# members\n 10.0.0.1:8848 \n\n10.0.0.2\n");
        assertEquals(List.of("10.0.0.1:8848", "10.0.0.2"), SystemUtils.readClusterConf());
        manager.refresh();
        // Two refreshes over unchanged content give exactly one notification, so the manager
        // notifies only when the list differs from the one it last saw.
        manager.refresh();
        assertEquals(1, calls.size());
        assertEquals("10.0.0.1", calls.get(0).get(0).getIp());
        assertEquals(8848, calls.get(0).get(0).getServePort());
        // A member written without a port takes RunningConfig.getServerPort() as its port.
        assertEquals(RunningConfig.getServerPort(), calls.get(0).get(1).getServePort());

        // Shrinking the file to one member is a change, so a second notification arrives with that
        // member first.
        Files.writeString(conf, "10.0.0.2\n");
        manager.refresh();
        assertEquals(2, calls.size());
        assertEquals("10.0.0.2", calls.get(1).get(0).getIp());
    }
}
