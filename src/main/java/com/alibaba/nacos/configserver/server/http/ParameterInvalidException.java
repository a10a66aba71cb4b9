package com.alibaba.nacos.configserver.server.http;

/**
 * An HTTP action was given arguments it cannot use.
 */
public class ParameterInvalidException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ParameterInvalidException(String message) {
        super(message);
    }
}
