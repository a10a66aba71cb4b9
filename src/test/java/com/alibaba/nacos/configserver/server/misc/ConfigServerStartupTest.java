/*
 * Provides helpers that other tests import: freePort picks ports, accepts probes them, and
 * startVipserver launches the server in a child JVM and waits for its ports. The test itself
 * writes confsrv.conf naming three free ports, starts the server on them, asks
 * /getServerSynStatus.do for a true or false answer, then destroys the process and checks that all
 * three ports have closed.
 */
package com.alibaba.nacos.configserver.server.misc;

import com.alibaba.nacos.vipserver.server.Vipserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Startup and shutdown: Vipserver, started as the README starts it (its own JVM), opens the
 * client, cluster and HTTP ports of the config server that confsrv.conf names, and closes them
 * when it is stopped.
 */
public class ConfigServerStartupTest {

    /**
     * Binds port 0 so the OS picks a free ephemeral port, then closes the socket so the caller can
     * hand that port to a server.
     */
    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public static boolean accepts(int port) {
        return accepts("127.0.0.1", port);
    }

    /**
     * A completed TCP connect means something is listening; any IOException, such as a refused
     * connection, gives false.
     */
    public static boolean accepts(String host, int port) {
        try (Socket s = new Socket(host, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Starts Vipserver as the README does, in its own JVM, with home as NACOS_HOME and config
     * directory (its confsrv.conf already written), and waits until host accepts on every port.
     */
    public static Process startVipserver(Path home, String host, int... ports) throws Exception {
        Path log = home.resolve("vipserver.log");
        // The child uses this JVM's java binary and classpath, opens java.lang to unnamed modules,
        // and uses home both as nacos.home and as the config dir; all output goes to vipserver.log
        // so a failure can show it.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-Dnacos.home=" + home,
            "-cp", System.getProperty("java.class.path"), Vipserver.class.getName(),
            "--server.port=0", "--nacos.config.server.config.path=" + home + File.separator)
            .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        long deadline = System.currentTimeMillis() + 90_000;
        // Polls every 300 ms for up to 90 s; with no ports given, allMatch is true at once and the
        // process is returned immediately.
        while (!Arrays.stream(ports).allMatch(port -> accepts(host, port))) {
            // A process that has exited or is too slow is destroyed and the test fails with its
            // log.
            if (!p.isAlive() || System.currentTimeMillis() > deadline) {
                p.destroy();
                fail(host + ": Vipserver did not start; log:\n" + Files.readString(log));
            }
            Thread.sleep(300);
        }
        return p;
    }

    @Test
    void vipserverOpensTheThreePortsAndClosesThemOnShutdown(@TempDir Path dir) throws Exception {
        int client = freePort(), cluster = freePort(), http = freePort();
        Files.writeString(dir.resolve("confsrv.conf"), "serverPort=" + client + "\nclusterServerPort=" + cluster
            + "\nhttpServerPort=" + http + "\nbindToAll=false\nserverIp=127.0.0.1\n");
        Process p = startVipserver(dir, "127.0.0.1", client, cluster, http);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + http + "/getServerSynStatus.do").openConnection();
            try (InputStream in = conn.getInputStream()) {
                String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(answer.equals("true") || answer.equals("false"), answer);
            }
        } finally {
            p.destroy();
            // destroy only asks the process to stop, so waitFor must report that it exited within
            // 30 s.
            assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        }
        // After exit, none of the three ports accepts a connection on 127.0.0.1.
        assertFalse(accepts(client) || accepts(cluster) || accepts(http));
    }
}
