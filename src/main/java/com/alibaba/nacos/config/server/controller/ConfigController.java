package com.alibaba.nacos.config.server.controller;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.util.DigestUtils;

/**
 * Config store behind the config endpoints: publish, delete and fetch configs kept in memory, and
 * long-polling listeners that are answered when a watched config changes.
 * A config's key is dataId U+0002 group [U+0002 tenant], as the listener's reply names it.
 */
@Component
public class ConfigController {

    static final char WORD_SEPARATOR = '\u0002';

    static final char LINE_SEPARATOR = '\u0001';

    static final String LONG_POLLING_TIMEOUT = "Long-Pulling-Timeout";

    static final long DEFAULT_LONG_POLLING_TIMEOUT = 30000L;

    /** key -> {content, md5} */
    private final Map<String, String[]> configs = new ConcurrentHashMap<>();

    /** Held long-polling requests; the one that removes a poll from here answers it. */
    private final Set<LongPoll> polls = ConcurrentHashMap.newKeySet();

    public synchronized void publishConfig(HttpServletRequest request, HttpServletResponse response,
                                           String dataId, String group, String tenant, String content,
                                           String tag, String appName, String srcUser, String configTags,
                                           String desc, String use, String effect, String type, String schema) {
        String key = key(dataId, group, tenant);
        String md5 = DigestUtils.md5DigestAsHex(content.getBytes(StandardCharsets.UTF_8));
        configs.put(key, new String[] {content, md5});
        notifyListeners(key);
    }

    public synchronized void deleteConfig(HttpServletRequest request, HttpServletResponse response,
                                          String dataId, String group, String tenant, String tag) {
        String key = key(dataId, group, tenant);
        configs.remove(key);
        notifyListeners(key);
    }

    public void getConfig(HttpServletRequest request, HttpServletResponse response, String dataId,
                          String group, String tenant, String tag) throws IOException {
        String[] config = configs.get(key(dataId, group, tenant));
        response.setContentType("text/plain;charset=UTF-8");
        if (config == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            response.getWriter().print("config data not exist");
            return;
        }
        response.setStatus(HttpServletResponse.SC_OK);
        response.getWriter().print(config[0]);
    }

    /**
     * Answers at once with the watched configs whose MD5 differs from the stored one; when none
     * does, holds the request until a watched config is published or deleted, or the
     * Long-Pulling-Timeout (ms) runs out, which gives an empty reply. Synchronized with publish and
     * delete, so that no change falls between the check and the hold.
     */
    public synchronized void listener(HttpServletRequest request, HttpServletResponse response, String probeModify)
            throws ServletException, IOException {
        Map<String, String> watched = new HashMap<>();
        for (String line : probeModify.split(String.valueOf(LINE_SEPARATOR))) {
            String[] words = line.split(String.valueOf(WORD_SEPARATOR), -1);
            if (words.length < 3) {
                continue;
            }
            watched.put(key(words[0], words[1], words.length > 3 ? words[3] : ""), words[2]);
        }
        List<String> changed = new ArrayList<>();
        watched.forEach((key, md5) -> {
            String[] config = configs.get(key);
            if (!md5.equals(config == null ? "" : config[1])) {
                changed.add(key);
            }
        });
        if (!changed.isEmpty()) {
            reply(response, changed);
            return;
        }
        String timeout = request.getHeader(LONG_POLLING_TIMEOUT);
        AsyncContext context = request.startAsync();
        context.setTimeout(timeout == null ? DEFAULT_LONG_POLLING_TIMEOUT : Long.parseLong(timeout));
        LongPoll poll = new LongPoll(context, watched);
        context.addListener(new AsyncListener() {
            @Override
            public void onTimeout(AsyncEvent event) {
                poll.answer(new ArrayList<>());
            }

            @Override
            public void onComplete(AsyncEvent event) {
                polls.remove(poll);
            }

            @Override
            public void onError(AsyncEvent event) {
                polls.remove(poll);
            }

            @Override
            public void onStartAsync(AsyncEvent event) {
            }
        });
        polls.add(poll);
    }

    private void notifyListeners(String key) {
        for (LongPoll poll : polls) {
            if (poll.watched.containsKey(key)) {
                poll.answer(List.of(key));
            }
        }
    }

    private static String key(String dataId, String group, String tenant) {
        String key = dataId + WORD_SEPARATOR + group;
        return tenant == null || tenant.isEmpty() ? key : key + WORD_SEPARATOR + tenant;
    }

    private static void reply(ServletResponse response, List<String> changed) throws IOException {
        StringBuilder body = new StringBuilder();
        for (String key : changed) {
            body.append(key).append(LINE_SEPARATOR);
        }
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().print(URLEncoder.encode(body.toString(), StandardCharsets.UTF_8));
    }

    private class LongPoll {

        final AsyncContext context;

        final Map<String, String> watched;

        LongPoll(AsyncContext context, Map<String, String> watched) {
            this.context = context;
            this.watched = watched;
        }

        /** Replies and completes, unless a change or the timeout has answered this poll already. */
        void answer(List<String> changed) {
            if (polls.remove(this)) {
                try {
                    reply(context.getResponse(), changed);
                } catch (IOException e) {
                    // the client has gone: nothing is left to answer
                } finally {
                    context.complete();
                }
            }
        }
    }
}
