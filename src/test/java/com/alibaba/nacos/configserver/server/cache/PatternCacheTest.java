/*
 * Pins how PatternCache turns text into regexes: a star becomes .*, the result is anchored to the
 * whole text, repeated requests return the same Pattern object, and text already in regex form,
 * such as escaped dots, keeps its meaning.
 */
package com.alibaba.nacos.configserver.server.cache;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PatternCacheTest {

    @Test
    void starsStandForAnyTextAndRegexesMatchTheWholeText() {
        assertEquals("^.*$", PatternCache.getPattern("*").toString());
        assertSame(PatternCache.getPattern("*"), PatternCache.getPattern("*"));
        assertTrue(PatternCache.getPattern("com.taobao*").matcher("com.taobao.Service").matches());
        // Anchored at the start, so a prefix pattern fails when extra text comes before it.
        assertFalse(PatternCache.getPattern("com.taobao*").matcher("x.com.taobao").matches());
        assertTrue(PatternCache.getPattern("*Service*").matcher("com.Service:1.0").matches());
        assertTrue(PatternCache.getPattern("10\\.1\\..*").matcher("10.1.2.3").matches());
        // The escaped dot is literal, so "1." cannot match "12".
        assertFalse(PatternCache.getPattern("10\\.1\\..*").matcher("10.12.2.3").matches());
        assertTrue(PatternCache.getPattern("app.*").matcher("app.db").matches());
    }
}
