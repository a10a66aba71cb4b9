/*
 * Describes a set of names by include and exclude patterns, where each pattern is either an exact
 * name or a prefix ending in one "*". Scope holds one parsed pattern and tests containment against
 * a name or against another scope. The outer class keeps the include and exclude scopes and checks
 * at construction that no exclude covers a whole include. It then uses them to test single names
 * with isMatch, or to decide with isIntersectWith whether two patterns can share any name.
 */
package com.alibaba.nacos.configserver.server.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ConfigServerPattern implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<Scope> includeScopes;

    private final List<Scope> excludeScopes;

    private final List<String> includesStr;

    private final List<String> excludesStr;

    public ConfigServerPattern(List<String> includes, List<String> excludes) {
        // At least one list must be non-empty; an empty include list means "everything" through
        // "*", and an empty exclude list means nothing is excluded.
        if (isEmpty(includes) && isEmpty(excludes)) {
            throw new IllegalArgumentException("Both are empty.");
        }
        includes = isEmpty(includes) ? Arrays.asList("*") : includes;
        excludes = isEmpty(excludes) ? new ArrayList<String>(0) : excludes;

        // Copied and wrapped as unmodifiable, so the getters can hand out these lists without
        // letting callers change them.
        includesStr = Collections.unmodifiableList(new ArrayList<String>(includes));
        excludesStr = Collections.unmodifiableList(new ArrayList<String>(excludes));

        includeScopes = new ArrayList<Scope>(includesStr.size());
        excludeScopes = new ArrayList<Scope>(excludesStr.size());
        for (String includeStr : includesStr) {
            Scope include = new Scope(includeStr);
            includeScopes.add(include);
            for (String excludeStr : excludesStr) {
                Scope exclude = new Scope(excludeStr);
                excludeScopes.add(exclude);
                // An exclude covering a whole include would leave that include empty, so it is
                // rejected; include "app.*" with exclude "app*" throws, because "app." starts with
                // "app".
                if (exclude.contains(include)) {
                    throw new IllegalArgumentException("exclude scope[" + exclude.getPatternString()
                            + "] is larger than include scope[" + include.getPatternString() + "]");
                }
            }
        }
    }

    static <T> boolean isEmpty(List<T> list) {
        return (null == list || list.isEmpty());
    }

    /**
     * Two scopes are either nested or disjoint, so each nested pair contributes its narrower
     * scope, and the patterns intersect if some narrower scope is not covered by an exclude from
     * either side; e.g. this includes "app*" and excludes "app.user*", another includes
     * "app.user.x*": the intersection "app.user.x*" is covered by "app.user*", so the result is
     * false.
     */
    public boolean isIntersectWith(ConfigServerPattern another) {
        List<ConfigServerPattern.Scope> intersection = new ArrayList<ConfigServerPattern.Scope>();
        for (ConfigServerPattern.Scope anotherInclude : another.includeScopes) {
            for (ConfigServerPattern.Scope include : includeScopes) {
                if (include.contains(anotherInclude)) {
                    intersection.add(anotherInclude);
                } else if (anotherInclude.contains(include)) {
                    intersection.add(include);
                }
            }
        }
        // No nested pair means the include sets share no name.
        if (intersection.isEmpty()) {
            return false;
        }
        List<ConfigServerPattern.Scope> excludeUnion = new ArrayList<ConfigServerPattern.Scope>();
        excludeUnion.addAll(excludeScopes);
        excludeUnion.addAll(another.excludeScopes);
        for (ConfigServerPattern.Scope subIntersection : intersection) {
            boolean isExcluded = false;
            for (ConfigServerPattern.Scope exclude : excludeUnion) {
                if (exclude.contains(subIntersection)) {
                    isExcluded = true;
                    break;
                }
            }
            if (!isExcluded) {
                return true;
            }
        }
        return false;
    }

    /**
     * A name matches when some include contains it and no exclude does; with includes "app*" and
     * excludes "app.test", "app.prod" matches and "app.test" does not.
     */
    public boolean isMatch(String str) {
        boolean isIncluded = false;
        boolean isExcluded = false;
        for (ConfigServerPattern.Scope scope : includeScopes) {
            if (scope.contains(str)) {
                isIncluded = true;
                break;
            }
        }
        for (ConfigServerPattern.Scope scope : excludeScopes) {
            if (scope.contains(str)) {
                isExcluded = true;
                break;
            }
        }
        return isIncluded && !isExcluded;
    }

    public List<String> getIncludeStr() {
        return includesStr;
    }

    public List<String> getExcludeStr() {
        return excludesStr;
    }

    @Override
    public String toString() {
        return "ConfigServerPattern[includes=" + includeScopes + ", excludes=" + excludeScopes;
    }

    /**
     * One parsed pattern: an exact name, or, for a trailing "*", the text before it.
     */
    public static class Scope implements Serializable {

        private static final long serialVersionUID = 1L;

        private static final char QUESTION_MARK = '?';

        private static final char ALL_MARK = '*';

        private final boolean isWildPattern;

        /**
         * For an exact pattern this holds the whole name rather than a prefix.
         */
        private final String prefix;

        public Scope(String pattern) {
            if (pattern.indexOf(QUESTION_MARK) >= 0) { //?
                // 不支持问号的模式
                throw new IllegalArgumentException("? not supported: " + pattern);
            }
            int idx = pattern.indexOf(ALL_MARK); // *
            if (idx >= 0) {
                // "*" is accepted only as the last character, so "a*b" and "**" throw; a bare "*"
                // gives an empty prefix that contains every name and every scope.
                if (idx != (pattern.length() - 1)) {
                    throw new IllegalArgumentException("* not at the last position: " + pattern);
                }
                // 支持*模式，且*是最后一个字母，保存前缀
                this.isWildPattern = true;
                this.prefix = pattern.substring(0, pattern.length() - 1);
            } else {
                // 没有通配符*，直接保存完整字符串
                this.isWildPattern = false;
                this.prefix = pattern;
            }
        }

        // 判断字符串是否匹配，A.contains(String fixedText)
        public boolean contains(String fixedText) {
            // 针对形如a*,通配* ，判断前缀字符串是否相同即可
            return isWildPattern ? fixedText.startsWith(prefix) : fixedText.equals(prefix);
        }

        // 用于判断A.contains(B),与上面A.contains(fixedText)区别是 区别给定两个字符串的match与一个字符串的match
        public boolean contains(Scope other) {
            if (isWildPattern) {
                // 只需要判断前缀就能判断，适用于 “a*”和“aa*”,例如A.contains(B) A为"a*", B为 “aa*”， 那么当前就为true
                return other.prefix.startsWith(prefix);
            } else {
                // A不是通配模式时，只有B也不是通配模式且字符串相同才包含
                return (!other.isWildPattern) && other.prefix.equals(prefix);
            }
        }

        public String getPatternString() {
            // Rebuilds the pattern text, so a wildcard scope with prefix "a" prints as "a*".
            return isWildPattern ? (prefix + ALL_MARK) : prefix;
        }
    }
}
