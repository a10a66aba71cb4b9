/*
 * Keeps a process-wide list of regex patterns loaded from a text file and answers whether a dataId
 * fully matches any of them. reload reads the path from ConfigSetting, does nothing if it is
 * blank, and hands the file to reload0. reload0 compiles each non-blank line into a pattern and
 * swaps the finished list into WHITE_LIST in a single set, so isPersistDataId only ever iterates a
 * complete list. Until a load succeeds the list is empty and every dataId is rejected.
 */
package com.taobao.config.server.common.info;

import com.alibaba.nacos.configserver.server.cache.PatternCache;
import com.alibaba.nacos.configserver.server.config.ConfigSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @ClassName PersistDataIdWhitelist.java
 * @desc 此类用来描述持久化dataId类
 */
public class PersistDataIdWhitelist {

    final static Logger log = LoggerFactory.getLogger(PersistDataIdWhitelist.class);

    /**
     * The list is replaced as a whole and never changed in place, so readers need no locking.
     */
    static final AtomicReference<List<Pattern>> WHITE_LIST = new AtomicReference<List<Pattern>>(
                                                                                                Collections.<Pattern> emptyList());

    /**
     * @Method reload
     * @return void
     * @Description 从配置的路径重新加载白名单，未配置路径时不做处理
     */
    public static void reload() {
        if (StringUtils.isBlank(ConfigSetting.PERSIST_DATAID_WHITELIST_PATH)) {
            return;
        }

        File confFile = new File(ConfigSetting.PERSIST_DATAID_WHITELIST_PATH);
        reload0(confFile);
    }

    public static void reload0(File conf) {
        try {
            List<String> lines = FileUtils.readLines(conf);
            List<Pattern> patterns = new ArrayList<Pattern>(lines.size());
            for (String line : lines) {
                if (StringUtils.isBlank(line)) {
                    continue;
                }

                // Surrounding whitespace is trimmed first, so a line "  app.*  " becomes the
                // pattern "app.*".
                Pattern pattern = PatternCache.getPattern(line.trim());
                patterns.add(pattern);
            }

            // Reached only after every line compiled; a missing file or a bad regex throws, is
            // logged below, and leaves the previous list in force.
            WHITE_LIST.set(patterns);

            log.info("########## reload persist dataid.");
        } catch (Exception e) {
            log.error("Error when reload persist dataid: " + e.toString(), e);
        }
    }

    /**
     * @Method isPersistDataId
     * @return boolean
     * @Description 检查dataId是否需要持久化存储
     */
    public static boolean isPersistDataId(String dataId) {
        for (Pattern pattern : WHITE_LIST.get()) {
            // matches() needs the whole dataId to match, so the pattern "abc" accepts "abc" but
            // not "abcd".
            if (null != pattern && pattern.matcher(dataId).matches()) {
                return true;
            }
        }

        return false;
    }
}
