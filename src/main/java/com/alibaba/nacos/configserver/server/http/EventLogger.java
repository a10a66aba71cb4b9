/*
 * Logs connection lifecycle events and fatal errors reported by the non-blocking HTTP server: info
 * for opening and closing, warn for timeouts and error for I/O and protocol failures.
 */
package com.alibaba.nacos.configserver.server.http;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.nio.NHttpConnection;
import org.apache.http.nio.protocol.EventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * event logger,for http server
 *
 */
public class EventLogger implements EventListener {

    private static final Logger requestLogger = LoggerFactory.getLogger(EventLogger.class);

    @Override
    public void connectionOpen(NHttpConnection conn) {
        requestLogger.info("Connection open: {}", conn);
    }

    @Override
    public void connectionTimeout(NHttpConnection conn) {
        requestLogger.warn("Connection timed out: {}", conn);
    }

    @Override
    public void connectionClosed(NHttpConnection conn) {
        requestLogger.info("Connection closed: {}", conn);
    }

    @Override
    public void fatalIOException(final IOException ex, final NHttpConnection conn) {
        // With one placeholder and a trailing exception, SLF4J fills the placeholder with the
        // connection and logs the exception with its stack trace.
        requestLogger.error("I/O error: {}", conn, ex);
    }

    @Override
    public void fatalProtocolException(final HttpException ex, final NHttpConnection conn) {
        requestLogger.error(" HTTP error: {}", conn, ex);
    }

}
