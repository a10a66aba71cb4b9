/*
 * Checked exception with package-private constructors, so only classes in this package create it.
 */
package com.alibaba.nacos.configserver.server.http;

/**
 * sdk调用不存在接口，应该抛出异常
 *
 */
public class NoMethodSupportException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 构造方法
     *
     */
    NoMethodSupportException(String message) {
        super(message);
    }

    /**
     * 构造方法
     *
     */
    NoMethodSupportException(String message, Throwable cause) {
        // Keeps the cause so its stack trace stays attached.
        super(message, cause);
    }

}
