package com.alibaba.nacos.configserver.server.cache;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Compiles the patterns of queries, rules and whitelists once. A "*" that does not follow a "."
 * stands for any text ("*" gives "^.*$", "abc*" gives "^abc.*$"); the rest is a regex that must
 * match the whole text.
 */
public class PatternCache {

    private static final Map<String, Pattern> CACHE = new ConcurrentHashMap<String, Pattern>();

    public static Pattern getPattern(String pattern) {
        Pattern p = CACHE.get(pattern);
        if (null == p) {
            p = Pattern.compile("^" + pattern.replaceAll("(?<!\\.)\\*", ".*") + "$");
            if (CACHE.size() >= ConfigSetting.patternCacheCapacity) {
                CACHE.clear();
            }
            CACHE.put(pattern, p);
        }
        return p;
    }
}
