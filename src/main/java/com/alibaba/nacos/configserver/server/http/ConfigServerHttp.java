/*
 * Runs a non-blocking HTTP server on a thread of its own. run() builds the protocol settings, the
 * response interceptors and a handler registry that sends every URI to the given handler, opens
 * the listening socket on ip:port, and then blocks in the reactor while serving. stop() may be
 * called from another thread: it sets a flag and shuts the reactor down if one exists. Any failure
 * during set-up or serving is logged and ends run() without being rethrown.
 */
package com.alibaba.nacos.configserver.server.http;

import java.net.InetSocketAddress;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.nio.DefaultServerIOEventDispatch;
import org.apache.http.impl.nio.reactor.DefaultListeningIOReactor;
import org.apache.http.nio.protocol.AsyncNHttpServiceHandler;
import org.apache.http.nio.protocol.NHttpRequestHandler;
import org.apache.http.nio.protocol.NHttpRequestHandlerRegistry;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The HTTP server of the config server: a non-blocking listener on ip:port that hands every
 * request to the given handler. run() serves until stop().
 */
public class ConfigServerHttp implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(ConfigServerHttp.class);

    private final NHttpRequestHandler handler;

    private final String ip;

    private final int port;

    /**
     * volatile because run() assigns it on the serving thread while stop() reads it from another
     * thread.
     */
    private volatile DefaultListeningIOReactor ioReactor;

    /**
     * Checked after listen, so a stop() that came before the reactor existed still keeps run()
     * from serving.
     */
    private volatile boolean stopped;

    public ConfigServerHttp(NHttpRequestHandler handler, String ip, int port) {
        this.handler = handler;
        this.ip = ip;
        this.port = port;
    }

    @Override
    public void run() {
        try {
            HttpParams params = new BasicHttpParams();
            // A 30 s socket timeout, 8 KiB buffers and no Nagle delay; the same params go to both
            // the service handler and the reactor.
            params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000)
                .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
                .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);

            BasicHttpProcessor httpProcessor = new BasicHttpProcessor();
            httpProcessor.addInterceptor(new ResponseDate());
            httpProcessor.addInterceptor(new ResponseServer());
            httpProcessor.addInterceptor(new ResponseContent());
            httpProcessor.addInterceptor(new ResponseConnControl());

            AsyncNHttpServiceHandler serviceHandler = new AsyncNHttpServiceHandler(httpProcessor,
                new DefaultHttpResponseFactory(), new DefaultConnectionReuseStrategy(), params);
            NHttpRequestHandlerRegistry registry = new NHttpRequestHandlerRegistry();
            // The "*" pattern matches every request URI, so this one handler serves all paths.
            registry.register("*", handler);
            serviceHandler.setHandlerResolver(registry);
            serviceHandler.setEventListener(new EventLogger());

            // Two I/O dispatch threads.
            ioReactor = new DefaultListeningIOReactor(2, params);
            ioReactor.setExceptionHandler(new ExceptionLogger());
            ioReactor.listen(new InetSocketAddress(ip, port));
            if (stopped) {
                return;
            }
            log.info("Config server http is listening on " + ip + ":" + port);
            // Blocks this thread for as long as the reactor serves, which stop() ends through
            // shutdown.
            ioReactor.execute(new DefaultServerIOEventDispatch(serviceHandler, params));
        } catch (Exception e) {
            log.error("config server http on " + ip + ":" + port + " stopped: " + e.toString(), e);
        }
    }

    public void stop() {
        stopped = true;
        try {
            if (null != ioReactor) {
                // A stop() that runs before run() assigns the reactor finds it null here and
                // relies on the stopped flag instead.
                ioReactor.shutdown();
            }
        } catch (Exception e) {
            log.error("stop config server http: " + e.toString(), e);
        }
    }
}
