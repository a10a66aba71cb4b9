/*
 * Logs exceptions raised inside the I/O reactor and returns true from both handlers, which tells
 * the reactor to keep running instead of shutting down.
 */
package com.alibaba.nacos.configserver.server.http;

import java.io.IOException;

import org.apache.http.nio.reactor.IOReactorExceptionHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * exception logger
 *
 */
public class ExceptionLogger implements IOReactorExceptionHandler {

    private static final Logger requestLogger = LoggerFactory.getLogger(ExceptionLogger.class);

    @Override
    public boolean handle(IOException ex) {
        requestLogger.error("[SDK] Bussiness IoException.{}" ,ex);
        return true;
    }

    @Override
    public boolean handle(RuntimeException ex) {
        requestLogger.error("[SDK] Bussiness RuntimeException.{}" ,ex);
        return true;
    }

}
