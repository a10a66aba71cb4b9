/*
 * Helpers for HTTP request handling: padding parameter arrays with "*" placeholders, lenient
 * integer parsing and extracting decoded values from a query string, plus shared method-name and
 * message constants.
 */
package com.alibaba.nacos.configserver.server.utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ConfigHttpUtil {

    public static final int HTTP_REQUEST_MAX_WAITED_TIME = 500;

    public static final String INVALID_INBOUD_PARAMETER_TIPC =
            "the parameter [%s] is invalid for %s"; //参数名和HTTP请求

    public static final String HTTP_EMPTY_ENTITY = "EMPTY";

    public static final String HTTP_GET_METHOD = "GET";

    public static final String HTTP_POST_METHOD = "POST";

    public static final String HTTP_HEAD_METHOD = "HEAD";

    /**
     * Null or empty entries become "*" and missing trailing slots are padded, so {"a", null, ""}
     * with length 4 gives {"a","*","*","*"}; params must not be longer than length, or the write
     * into result throws ArrayIndexOutOfBoundsException.
     */
    public static String[] normalizeParams(Object[] params, int length) {
        String[] result = new String[length];
        if (null != params && params.length > 0) {
            // 默认为“*”， 表示空，
            for (int i = 0; i < params.length; i++) {
                if (null == params[i]) {
                    result[i] = "*";
                } else {
                    result[i] = StringUtils.defaultIfEmpty(params[i].toString(),
                            "*");
                }
            }
            // patch lenth if need
            if (params.length < length) {
                for (int i = params.length; i < length; i++) {
                    result[i] = "*";
                }
            }
        } else {
            for (int i = 0; i < length; i++) {
                result[i] = "*";
            }
        }
        return result;
    }

    /**
     * Any parse failure, including null or "12a", yields 0, so a failure cannot be told apart from
     * a real zero.
     */
    public static int normalizeNumeric(String num) {
        int number = 0;
        try {
            number = Integer.parseInt(num);
        } catch (Throwable e) {
            // do nothing
        }
        return number;
    }

    /**
     * Keys are dropped and only the decoded values are kept, in order: "a=1&b=x%20y&c" gives ["1",
     * "x y", ""], because a piece without "=" yields an empty string; a null query gives an empty
     * list.
     */
    public static List<String> getQueryArray(String query) throws Exception {
        List<String> result = new ArrayList<String>();

        if (null != query) {
            String[] params = query.split("&");
            for (String param : params) {
                // 获取&分割的每个的实质内容key=实质内容
                String value = URLDecoder.decode(StringUtils.substringAfter(param, "="), "UTF-8");
                result.add(value);
            }
        }

        return result;
    }
}
