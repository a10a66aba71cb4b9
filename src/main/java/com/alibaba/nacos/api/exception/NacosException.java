package com.alibaba.nacos.api.exception;

/**
 * Checked exception of the APIs: thrown by the naming registry and the config endpoints.
 */
public class NacosException extends Exception {

    private static final long serialVersionUID = 1L;

    public NacosException() {
    }

    public NacosException(String message) {
        super(message);
    }
}
