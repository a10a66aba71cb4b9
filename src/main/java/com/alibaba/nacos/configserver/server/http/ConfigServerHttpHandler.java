/*
 * Handles each non-blocking HTTP request from config clients by dispatching it to a named action
 * in ActionInvocationFactory. On the I/O thread, handle rate-limits by client address through
 * FlowLimit, rejects methods other than GET, HEAD and POST, then hands the work to a small bounded
 * pool. A worker drops tasks that waited 500 ms or more. Otherwise it routes GETs by the last path
 * segment with query values as arguments and answers in plain text, and it routes requests
 * carrying the config-sdk header by decoding a Hessian Command from the body. Replies go out
 * through the NHttpResponseTrigger, Hessian-encoded when the request carries config-sdk and JSON
 * otherwise.
 */
package com.alibaba.nacos.configserver.server.http;

import com.alibaba.nacos.configserver.server.utils.ConfigHttpUtil;
import com.alibaba.nacos.configserver.server.utils.SerializeUtils;
import com.google.gson.Gson;
import com.taobao.config.server.common.dataobject.Command;
import com.taobao.remoting.util.NamedThreadFactory;

import java.io.IOException;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.impl.nio.NHttpConnectionBase;
import org.apache.http.nio.entity.BufferingNHttpEntity;
import org.apache.http.nio.entity.ConsumingNHttpEntity;
import org.apache.http.nio.entity.NByteArrayEntity;
import org.apache.http.nio.protocol.NHttpRequestHandler;
import org.apache.http.nio.protocol.NHttpResponseTrigger;
import org.apache.http.nio.util.HeapByteBufferAllocator;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * ClassName: ConfigServerHttpHandler
 */

@Service
public class ConfigServerHttpHandler implements NHttpRequestHandler {

    private static final Logger logger = LoggerFactory.getLogger(ConfigServerHttpHandler.class);

    private final Gson gson = new Gson();

    /**
     * 2 core and 4 maximum threads with 100 queue slots; when all are full, execute throws
     * RejectedExecutionException, answered below with a 500. Idle threads above the core count end
     * after one minute.
     */
    private Executor executor = new ThreadPoolExecutor(
            2,
            4,
            1,
            TimeUnit.MINUTES,
            new ArrayBlockingQueue<>(100),
            new NamedThreadFactory("ConfigServer-SDK-HttpBiz-Executor", true),
            new ThreadPoolExecutor.AbortPolicy());

    private ActionInvocationFactory factory;

    public ConfigServerHttpHandler(ActionInvocationFactory factory) {
        this.factory = factory;
    }

    @Override
    public void handle(final HttpRequest request, final HttpResponse response, final NHttpResponseTrigger trigger, final HttpContext context) throws HttpException {
        /**
         * 获取客户端地址
         */
        final String clientIp = ((NHttpConnectionBase) context.getAttribute("http.connection")).getRemoteAddress().getHostAddress();
        /**
         * 流控过滤
         */

        if (FlowLimit.check(context)) {
            // A limited client gets a Hessian-encoded null body; no status is set here, and the
            // config-sdk header is not consulted.
            writeContentByHessian(response, null);
            trigger.submitResponse(response);
            return;
        }
        /**
         * 请求方式过滤
         */
        String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
        if (!"GET".equals(method) && !"HEAD".equals(method) && !"POST".equals(method)) {
            // Thrown before any work is queued, so unsupported methods never reach the worker
            // pool.
            throw new MethodNotSupportedException(method + " method not supported");
        }

        Runnable workerJob = new Runnable() {
            // Set when the Runnable is created, just before it is queued, so the check in run
            // measures time spent waiting in the queue.
            private long enqueueTime = System.currentTimeMillis();

            @Override
            public void run() {
                // Example: a task created at t=1000 ms and run at t=1500 ms has waited 500 ms and
                // gets a 500 without the action running.
                if (System.currentTimeMillis() - enqueueTime >= 500) {
                    logger.warn("Task waited too long, has been ignored");
                    sendResponse(request, response, "Waited too long, request has been ignored", 500, trigger);
                    return;
                }
                try {
                    handleConfigSdkRequest(request, response, clientIp, trigger);
                } catch (Exception e) {
                    logger.error("error while handling SDK request event, request: " + request.getRequestLine().getUri(), e);
                    sendResponse(request, response, e.getMessage(), 500, trigger);
                }
            }
        };

        try {
            // handle returns at once; the response is submitted later from the worker thread
            // through the trigger.
            executor.execute(workerJob);
        } catch (RejectedExecutionException e) {
            logger.warn("Server too busy");
            sendResponse(request, response, "Server is too busy!", 500, trigger);
        }

    }

    private void handleConfigSdkRequest(HttpRequest request, HttpResponse response, String clientIp, NHttpResponseTrigger trigger) throws Exception {
        long startTime = System.currentTimeMillis();
        if (request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH).equals("GET")) {
            URI uri = new URI(request.getRequestLine().getUri());
            // The action name is the last path segment with everything from the first dot removed.
            // Example: /config/getConfig.do becomes /config/getConfig, which splits on slashes
            // into "", "config" and "getConfig", giving getConfig.
            String[] pathSegments = uri.getPath().split("\\.")[0].split("/");
            String cmdName = pathSegments[pathSegments.length - 1];

            try {
                if (!factory.haveActionOrNot(cmdName)) {
                    throw new NoMethodSupportException("Command [ " + cmdName + " ] not found!");
                }
                // Query values become positional arguments in the order ConfigHttpUtil returns
                // them.
                Object result = factory.invoke(cmdName, ConfigHttpUtil.getQueryArray(uri.getQuery()).toArray());
                // Boolean results are turned into text; any other non-String result fails the cast
                // below and ends in the 500 branch.
                if (result instanceof Boolean) {
                    result = result.toString();
                }
                sendStringResponse(request, response, (String) result, 200, trigger);

            } catch (NoMethodSupportException e) {
                sendStringResponse(request, response, "Command [ " + cmdName + " ] not found!", 404, trigger);
                logger.error(cmdName + " not provided by Server.");

            } catch (Exception e) {
                // Falls back to the cause's message when the exception has none, as with an
                // InvocationTargetException wrapping the action's own exception.
                sendStringResponse(request, response, null == e.getMessage() && null != e.getCause() ? e.getCause().getMessage() : e.getMessage(), 500, trigger);
                logger.error("[sdk-error] action=" + cmdName + ", params=" + ConfigHttpUtil.getQueryArray(uri.getQuery()), e);
            }
            logger.info("[http command] from " + clientIp + ", Command: " + cmdName + ", time taken " + (System.currentTimeMillis() - startTime) + " ms");
            return;
        }

        // Non-GET requests must carry config-sdk; without it they get a 404, sent as JSON since
        // the header is absent.
        if (!request.containsHeader("config-sdk")) {
            sendResponse(request, response, "sdk header not found.", 404, trigger);
            return;
        }

        // Requests that cannot carry a body, such as HEAD, end here with a 200 and a
        // Hessian-encoded null body.
        if (!(request instanceof HttpEntityEnclosingRequest)) {
            sendResponse(request, response, null, 200, trigger);
            return;
        }
        // Placeholder bytes so the IOException log below has something to print if reading the
        // entity fails.
        byte[] entityContent = "EMPTY".getBytes();
        try {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            entityContent = EntityUtils.toByteArray(entity);
            // A body that decodes to something other than Command throws ClassCastException, which
            // is not an IOException; it propagates to the worker's catch and produces a 500.
            Command command = (Command) SerializeUtils.hessianDeserialize(entityContent);
            String cmdName = command.getName();
            Object[] params = command.getParams();

            try {
                if (!factory.haveActionOrNot(cmdName)) {
                    throw new NoMethodSupportException("Command [ " + cmdName + " ] not found!");
                }
                Object result = factory.invoke(cmdName, params);
                // The result is Hessian-encoded as is, because this path already required the
                // config-sdk header.
                sendResponse(request, response, result, 200, trigger);
            } catch (NoMethodSupportException e) {
                sendResponse(request, response, "Command [ " + cmdName + " ] not found!", 404, trigger);
                logger.error(cmdName + " not provided by Server.");

            } catch (Exception e) {
                sendResponse(request, response, null == e.getMessage() && null != e.getCause() ? e.getCause().getMessage() : e.getMessage(), 500, trigger);
                logger.error("[sdk-error] action=" + cmdName + ", params=" + params, e);
            }

            logger.info("[http command] from " + clientIp + ", Command: " + command + ", time taken " + (System.currentTimeMillis() - startTime) + " ms");

        } catch (IOException e) {
            logger.error("Deserialize sdk command error. Entity is [{}]. Error is {}.", new String(entityContent), e);
            sendResponse(request, response, e.getMessage(), 500, trigger);
        }

    }

    /**
     * Picks Hessian or JSON from the config-sdk request header; the Content-Type header stays
     * text/html in both cases.
     */
    private void sendResponse(HttpRequest request, HttpResponse response, Object content, int status, NHttpResponseTrigger trigger) {
        response.setHeader("Content-Type", "text/html; charset=UTF-8");
        response.setHeader("Date", new Date().toString());
        response.setHeader("Server", "ConfigHttpServer/1.0");
        response.setStatusCode(status);
        if (request.containsHeader("config-sdk")) {
            writeContentByHessian(response, content);
        } else {
            // getBytes() uses the platform default charset.
            NByteArrayEntity entity = new NByteArrayEntity(gson.toJson(content).getBytes());
            response.setEntity(entity);
        }
        trigger.submitResponse(response);
    }

    private void sendStringResponse(HttpRequest request, HttpResponse response, String content, int status, NHttpResponseTrigger trigger) {
        response.setHeader("Content-Type", "text/html; charset=UTF-8");
        response.setHeader("Date", new Date().toString());
        response.setHeader("Server", "ConfigHttpServer/1.0");
        response.setStatusCode(status);
        // String.valueOf turns null content into the text null.
        NByteArrayEntity entity = new NByteArrayEntity(String.valueOf(content).getBytes());
        response.setEntity(entity);
        trigger.submitResponse(response);
    }

    /**
     * Sets only the body; callers set the status and headers and submit the response.
     */
    private void writeContentByHessian(HttpResponse response, Object content) {
        byte[] resp = SerializeUtils.hessianSerialize(content);
        NByteArrayEntity entity = new NByteArrayEntity(resp);
        response.setEntity(entity);
    }


    /**
     * Returns null when nothing follows the first question mark, which includes a query without
     * one. Example: a?x=1&y gives {x=1, y=}; a repeated name keeps its last value, and values are
     * not URL-decoded.
     */
    public Map<String, String> parseHttpQuery(String query) {
        query = StringUtils.substringAfter(query, "?");
        if (null == query || query.length() == 0) {
            return null;
        }
        Map<String, String> result = new HashMap<String, String>(8);
        String[] pairs = StringUtils.split(query, "&");
        for (String pair : pairs) {
            String name = StringUtils.substringBefore(pair, "=");
            String value = StringUtils.substringAfter(pair, "=");

            result.put(name, value);

        }
        return result;
    }

    /**
     * Collects the request body into a heap buffer so it can be read in full later.
     */
    public ConsumingNHttpEntity entityRequest(final HttpEntityEnclosingRequest request, final HttpContext context) throws HttpException, IOException {
        return new BufferingNHttpEntity(request.getEntity(),
                new HeapByteBufferAllocator());
    }
}
