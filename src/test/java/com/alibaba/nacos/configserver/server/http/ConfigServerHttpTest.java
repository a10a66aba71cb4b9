/*
 * Runs one in-process Vipserver Spring context for the whole class and drives its HTTP API with
 * plain GETs and with Hessian-encoded Command POSTs to /sdk through the sdk helper. start writes
 * confsrv.conf on free ports and blocks until the HTTP port accepts, so every test can assume a
 * live server. Tests share static state: the context, its config dir and the static FlowLimit and
 * ConfigSetting fields. Tests that change those statics restore them, in a finally block or in
 * stop, so later tests in this JVM see the usual settings.
 */
package com.alibaba.nacos.configserver.server.http;

import com.alibaba.nacos.configserver.server.client.ClientConnectionWorkersManager;
import com.alibaba.nacos.configserver.server.client.DefaultDataServiceImpl;
import com.alibaba.nacos.configserver.server.cluster.SyncExecuteTaskSlave;
import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.PushDataService;
import com.alibaba.nacos.configserver.server.nacos.RichClientConnection;
import com.alibaba.nacos.configserver.server.rule.WeightingRule;
import com.alibaba.nacos.configserver.server.utils.ConfigServerPattern;
import com.alibaba.nacos.vipserver.server.Vipserver;
import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.taobao.config.common.Revision;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.server.common.SyncClientElement;
import com.taobao.config.server.common.dataobject.Command;
import com.taobao.config.server.common.dataobject.PureGroupInfo;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.RevisedData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

import static com.alibaba.nacos.configserver.server.misc.ConfigServerStartupTest.freePort;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The HTTP API (actions of both action classes, errors and flow limiting, grouping and weighting
 * rules, reloaded settings, stopped push), through one Vipserver context started on free ports with
 * a temporary config dir; the API is driven as its clients drive it (GET text, POST Hessian).
 */
class ConfigServerHttpTest {

    @TempDir
    static Path dir;

    private static ConfigurableApplicationContext context;

    private static int httpPort;

    /**
     * Pinned to HTTP/1.1 so that plain http requests go out without an HTTP/2 upgrade attempt.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

    private static final File JUNK = new File("data" + File.separator + "junkWeightRule");

    /**
     * Read at class load, before the server can create it, so stop deletes ./data/junkWeightRule
     * only when this run made it.
     */
    private static final boolean JUNK_EXISTED = JUNK.exists();

    @BeforeAll
    static void start() throws Exception {
        httpPort = freePort();
        // pushDelay=100 keeps scheduled pushes quick, which the push test's 600 ms wait depends
        // on.
        Files.writeString(dir.resolve("confsrv.conf"), "serverPort=" + freePort() + "\nclusterServerPort="
            + freePort() + "\nhttpServerPort=" + httpPort + "\nbindToAll=false\nserverIp=127.0.0.1\npushDelay=100\n");
        // server.port=0 lets Spring pick its own web port; the config-server HTTP port comes from
        // confsrv.conf in the dir passed with a trailing separator.
        context = new SpringApplicationBuilder(Vipserver.class).run("--server.port=0",
            "--nacos.config.server.config.path=" + dir + File.separator);
        // The context can return before the config-server HTTP port is listening, so requests wait
        // until a TCP connect to it succeeds.
        waitFor(() -> {
            try (Socket s = new Socket("127.0.0.1", httpPort)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    @AfterAll
    static void stop() throws IOException {
        // Tests set these statics through HTTP actions (stopPushData, editConfigSetting), and a
        // failure can leave them changed, so they are reset before the context closes.
        ConfigSetting.enablePushFlag();
        ConfigSetting.openSplitSkyWalkerPushData = true;
        context.close();
        // the weighting-rule writer keeps the replaced file under ./data/junkWeightRule
        if (!JUNK_EXISTED) {
            FileUtils.deleteDirectory(JUNK);
            // File.delete removes ./data only when it is empty, so a data directory holding other
            // files is kept.
            JUNK.getParentFile().delete();
        }
    }

    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        // Polls every 100 ms and fails the test through assertTrue once 40 s have passed without
        // the condition holding.
        long deadline = System.currentTimeMillis() + 40_000;
        while (!condition.get()) {
            assertTrue(System.currentTimeMillis() < deadline, "condition not met in time");
            Thread.sleep(100);
        }
    }

    private static HttpResponse<String> get(String pathAndQuery) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + httpPort + pathAndQuery))
            .timeout(Duration.ofSeconds(5)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Serializes Command(name, params) with Hessian, posts it with the config-sdk header and
     * decodes the answer body as one Hessian object, whatever the status code.
     */
    private static Object sdk(String name, Object... params) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new HessianOutput(out).writeObject(new Command(name, params));
        HttpResponse<byte[]> answer = HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + httpPort + "/sdk"))
            .header("config-sdk", "true").timeout(Duration.ofSeconds(5))
            .POST(HttpRequest.BodyPublishers.ofByteArray(out.toByteArray())).build(), HttpResponse.BodyHandlers.ofByteArray());
        return new HessianInput(new ByteArrayInputStream(answer.body())).readObject();
    }

    @Test
    void getAnswersTextAndPostAnswersHessianForBothActionClasses() throws Exception {
        // An unknown dataId is answered with status 200 and the text "not found", not with an
        // error status.
        HttpResponse<String> text = get("/queryDataIdPersistency.do?dataId=com.j24.none");
        assertEquals(200, text.statusCode());
        assertEquals("not found", text.body());
        // an SdkHttpProcessorImpl action written with String parameters
        PureGroupInfo group = (PureGroupInfo) sdk("getGroup", "com.j24.a", "G");
        assertEquals("com.j24.a", group.getDataId());
        // countGroups spans the whole group list: the group getGroup looked up
        assertEquals(1, sdk("countGroups", "com.j24.*", "*"));
        // An unknown command name is answered with a message string rather than a failure status.
        assertEquals("Command [ nothing ] not found!", sdk("nothing"));
        // the server list is pushed as Swizzles, as every other group's data
        GroupId serverlist = GroupId.getSingleton("com.taobao.config.serverlist", "DEFAULT_GROUP", "DEFAULT_TENANT");
        // The first entry of the list is this node's serverIp from confsrv.conf.
        assertEquals("127.0.0.1", context.getBean(DefaultDataServiceImpl.class).getPushData(serverlist).get(0).extract());
    }

    @Test
    void actionErrorsAndFlowLimitedRequestsAreAnswered() throws Exception {
        // A missing required parameter is answered 500 with the action's error text, while an
        // empty dataId is treated like an unknown one and a missing rule id prints as "null".
        HttpResponse<String> failed = get("/findWeightingRuleById.do");
        assertEquals(500, failed.statusCode());
        assertTrue(failed.body().contains("invalid for findWeightingRuleById"), failed.body());
        assertEquals("not found", get("/queryDataIdPersistency.do?dataId=").body());
        assertEquals("null", get("/findWeightingRuleById.do?id=none").body());
        // "xx" is not a Hessian Command, so decoding fails on the server and the answer is 500.
        HttpResponse<byte[]> garbage = HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + httpPort + "/sdk"))
            .header("config-sdk", "true").timeout(Duration.ofSeconds(5))
            .POST(HttpRequest.BodyPublishers.ofString("xx")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(500, garbage.statusCode());
        // With the visit limit at 0, this first status request must still be answered 200.
        FlowLimit.visitLimitCount = 0;
        try {
            assertEquals(200, get("/getServerSynStatus.do").statusCode());
            // quick requests that come after a pause count again, from the last visit
            FlowLimit.visitLimitCount = 3;
            // The 400 ms sleep exceeds MAX_BLANK_TIME of 300, so the five quick requests after it
            // are counted afresh; with a limit of 3 the sixth is refused and answers "N".
            FlowLimit.MAX_BLANK_TIME = 300;
            Thread.sleep(400);
            for (int i = 0; i < 5; i++) {
                get("/getServerSynStatus.do");
            }
            assertEquals("N", get("/getServerSynStatus.do").body());
        } finally {
            // Restores a limit of 500 and a blank time of 2000 and clears the per-visitor
            // counters, so requests in later tests start uncounted.
            FlowLimit.visitLimitCount = 500;
            FlowLimit.MAX_BLANK_TIME = 2000;
            FlowLimit.visitHistoryMap.clear();
            FlowLimit.addup.clear();
            FlowLimit.limitedTime.clear();
        }
    }

    @Test
    void groupingRuleFromTheFileMovesASubscriber() throws Exception {
        // The rule moves subscribers whose dataId matches com\.rule\..* and whose IP matches
        // 10\.0\.0\..* into group MOVED; reloadRulers reads it from the config dir.
        Files.writeString(dir.resolve("config-rules.xml"), "<rules><rule id=\"r1\" dataid=\"com\\.rule\\..*\" "
            + "type=\"subscriber\"><ips><ip>10\\.0\\.0\\..*</ip></ips><processors><processor name=\"groupRuleProcessor\">"
            + "<parameters><parameter key=\"groups\">MOVED</parameter></parameters></processor></processors></rule></rules>");
        assertEquals("true", get("/reloadRulers.do").body());
        DefaultDataServiceImpl dataService = context.getBean(DefaultDataServiceImpl.class);

        RichClientConnection matching = new RichClientConnection("10.0.0.7:4000", "127.0.0.9", null);
        dataService.addSubscriber(matching, GroupId.getSingleton("com.rule.a", "G", "DEFAULT_TENANT"), "c1", "d1");
        assertEquals("c1", matching.isSubscriber(GroupId.getSingleton("com.rule.a", "MOVED", "DEFAULT_TENANT")));
        assertNull(matching.isSubscriber(GroupId.getSingleton("com.rule.a", "G", "DEFAULT_TENANT")));

        RichClientConnection other = new RichClientConnection("10.0.1.7:4000", "127.0.0.9", null);
        dataService.addSubscriber(other, GroupId.getSingleton("com.rule.a", "G", "DEFAULT_TENANT"), "c2", "d2");
        assertEquals("c2", other.isSubscriber(GroupId.getSingleton("com.rule.a", "G", "DEFAULT_TENANT")));
    }

    @Test
    void addedWeightingRuleIsWrittenBackAndRepeatsThePublisherEntry() throws Exception {
        // Rule w1 applies to publishers from 10.0.2.* on com.weight.* and gives weight 3 to every
        // subscriber matching "*".
        WeightingRule rule = new WeightingRule("w1", "2099-01-01", new ConfigServerPattern(List.of("10.0.2.*"), null),
            new ConfigServerPattern(List.of("com.weight.*"), null),
            Collections.singletonMap(new ConfigServerPattern(List.of("*"), null), 3));
        sdk("addWeightingRule", rule);

        GroupId group = GroupId.getSingleton("com.weight.a", "G", "DEFAULT_TENANT");
        SyncClientElement element = new SyncClientElement("10.0.2.5:4000", List.of("c1"), List.of(group.dataId),
            List.of(group.groupId), List.of("d1"), List.of(new RevisedData(new Swizzle("10.0.2.5:8080?v=1"),
            new Revision(1L))), false, List.of(group.tenant), false);
        FutureTask<Void> publish = new FutureTask<>(() -> new SyncExecuteTaskSlave(element, null)
            .addSyncClient(element, "127.0.0.9"), null);
        ClientConnectionWorkersManager.dispatch("10.0.2.5", publish);
        publish.get(10, TimeUnit.SECONDS);

        // With openSplitSkyWalkerPushData false the push data includes cluster clients' data;
        // weight 3 then makes the single datum appear three times, so the list has size 3 and its
        // last entry is that datum.
        assertEquals("true", get("/editConfigSetting.do?k=openSplitSkyWalkerPushData&v=false").body());
        List<Swizzle> pushed = context.getBean(DefaultDataServiceImpl.class).getPushData(group);
        assertEquals(3, pushed.size());
        assertEquals("10.0.2.5:8080?v=1", pushed.get(2).extract());

        // The rule file is written back after the action answers, so the test waits until
        // weighting_config-rules.xml names w1.
        waitFor(() -> {
            try {
                return Files.readString(dir.resolve("weighting_config-rules.xml")).contains("id=\"w1\"");
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    void confsrvConfChangesAreReloaded() throws Exception {
        Path conf = dir.resolve("confsrv.conf");
        Files.writeString(conf, Files.readString(conf) + "meanRange=42\n");
        // Moving the modification time 2 s ahead makes it differ from the time the server last
        // saw, even when the append lands within a coarse timestamp step.
        conf.toFile().setLastModified(System.currentTimeMillis() + 2000);
        waitFor(() -> {
            try {
                return "42".equals(get("/getConfigSetting.do?k=meanRange").body());
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    void stopPushDataHoldsAPushUntilResumed() throws Exception {
        PushDataService pushService = context.getBean(PushDataService.class);
        assertEquals("true", get("/stopPushData.do").body());
        // While push is stopped the scheduled push stays queued; 600 ms is well past pushDelay of
        // 100, so exactly one task is still pending.
        pushService.scheduleAllPush(GroupId.getSingleton("com.push.a", "G", "DEFAULT_TENANT"));
        Thread.sleep(600);
        assertEquals(1, pushService.getPendingPushTaskCount());
        assertEquals("true", get("/resumePushData.do").body());
        // Resuming lets the held push run, and the wait ends once the pending count reaches 0.
        waitFor(() -> pushService.getPendingPushTaskCount() == 0);
    }
}
