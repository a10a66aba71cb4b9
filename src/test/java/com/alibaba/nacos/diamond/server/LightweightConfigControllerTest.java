package com.alibaba.nacos.diamond.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.util.DigestUtils;

/**
 * Diamond's lightweight config endpoints on the started server: publish, delete, fetch and long-poll.
 */
@SpringBootTest(classes = Diamond.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class LightweightConfigControllerTest {

    private final HttpClient http = HttpClient.newHttpClient();

    @LocalServerPort
    private int port;

    @Test
    void publishedConfigsAreFetchedWithAndWithoutTenant() throws Exception {
        assertEquals(200, publish("a.properties", "G", "", "a=1").statusCode());
        assertEquals(200, publish("a.properties", "G", "dev", "a=dev").statusCode());
        assertEquals("a=1", fetch("a.properties", "G", "").body());
        assertEquals("a=dev", fetch("a.properties", "G", "dev").body());
        assertEquals(404, fetch("a.properties", "G", "prod").statusCode());
    }

    @Test
    void deletedConfigIsNotFound() throws Exception {
        publish("b.properties", "G", "", "b=1");
        HttpResponse<String> deleted = send(post("/datum.do?method=deleteAllDatums",
                "dataId=b.properties&group=G"));
        assertEquals("OK", deleted.body());
        assertEquals(404, fetch("b.properties", "G", "").statusCode());
    }

    @Test
    void staleMd5IsAnsweredAtOnce() throws Exception {
        publish("c.properties", "G", "t1", "c=1");
        HttpResponse<String> reply = send(poll("c.properties\u0002G\u0002stale\u0002t1\u0001", 20000));
        assertEquals(encode("c.properties\u0002G\u0002t1\u0001"), reply.body());
    }

    @Test
    void heldPollReturnsWhenTheConfigIsPublished() throws Exception {
        publish("d.properties", "G", "", "d=1");
        CompletableFuture<HttpResponse<String>> held = http.sendAsync(
                poll("d.properties\u0002G\u0002" + md5("d=1") + "\u0001", 20000),
                HttpResponse.BodyHandlers.ofString());
        Thread.sleep(500);
        assertFalse(held.isDone());
        publish("d.properties", "G", "", "d=2");
        assertEquals(encode("d.properties\u0002G\u0001"), held.get(5, TimeUnit.SECONDS).body());
    }

    @Test
    void pollThatNothingWakesReturnsEmptyAfterTimeout() throws Exception {
        HttpResponse<String> reply = send(poll("e.properties\u0002G\u0002\u0001", 300));
        assertEquals(200, reply.statusCode());
        assertEquals("", reply.body());
    }

    @Test
    void pollWithoutProbeIsRefused() throws Exception {
        assertEquals(400, send(post("/config.co", "")).statusCode());
    }

    private HttpResponse<String> publish(String dataId, String group, String tenant, String content)
            throws Exception {
        return send(post("/basestone.do?method=syncUpdateAll", "dataId=" + dataId + "&group=" + group
                + "&tenant=" + tenant + "&content=" + encode(content)));
    }

    private HttpResponse<String> fetch(String dataId, String group, String tenant) throws Exception {
        String query = "dataId=" + dataId + "&group=" + group + (tenant.isEmpty() ? "" : "&tenant=" + tenant);
        return send(HttpRequest.newBuilder(URI.create(url("/config.co?" + query))).build());
    }

    private HttpRequest poll(String probe, long timeout) {
        return HttpRequest.newBuilder(URI.create(url("/config.co")))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Long-Pulling-Timeout", String.valueOf(timeout))
                .POST(HttpRequest.BodyPublishers.ofString("Probe-Modify-Request=" + encode(probe))).build();
    }

    private HttpRequest post(String path, String form) {
        return HttpRequest.newBuilder(URI.create(url(path)))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
    }

    private HttpResponse<String> send(HttpRequest request) throws Exception {
        return http.send(request, HttpResponse.BodyHandlers.ofString());
    }

    private String url(String path) {
        return "http://127.0.0.1:" + port + "/diamond-server" + path;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        return DigestUtils.md5DigestAsHex(s.getBytes(StandardCharsets.UTF_8));
    }
}
