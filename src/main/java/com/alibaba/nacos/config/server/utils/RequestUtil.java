package com.alibaba.nacos.config.server.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers for reading the config endpoints' requests.
 */
public class RequestUtil {

    private static final String X_FORWARDED_FOR = "X-Forwarded-For";

    /**
     * The client's address: the first one of X-Forwarded-For when a proxy set it, else the remote address.
     */
    public static String getRemoteIp(HttpServletRequest request) {
        String forwarded = request.getHeader(X_FORWARDED_FOR);
        if (forwarded != null && !forwarded.trim().isEmpty()) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
