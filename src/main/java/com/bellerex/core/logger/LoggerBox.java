/*
 * Each constant wraps an SLF4J logger named after the constant, so EXCEPTION_LOGGER writes to the
 * logger named "EXCEPTION_LOGGER". Both record methods log at error level.
 */
package com.bellerex.core.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Named loggers of the application.
 */
public enum LoggerBox {
    EXCEPTION_LOGGER;

    private final Logger logger = LoggerFactory.getLogger(name());

    public void record(String message) {
        logger.error(message);
    }

    public void record(String message, Throwable e) {
        logger.error(message, e);
    }
}
