package com.alibaba.nacos.plugin.visibility.model;

/**
 * Base visibility predicate that can be determined without storage layer access.
 *
 * <p>This covers the common patterns where visibility can be expressed purely
 * in terms of scope, user identity, and grant list state. Plugins that need
 * predicates based on internal storage state should return {@code null} from
 * {@link com.alibaba.nacos.plugin.visibility.spi.QueryAdvisor#advise} or
 * include additional predicates in
 * {@link com.alibaba.nacos.plugin.visibility.spi.QueryAdvisor#residualFilter()}.
 */
public enum BaseVisibilityPredicate {
    
    /** No filtering - all resources are visible. */
    ALL,
    
    /** Only PUBLIC resources are visible. */
    PUBLIC,
    
    /** Only resources owned by the query user. */
    OWNER,
    
    /** PUBLIC resources plus resources owned by the query user. */
    PUBLIC_AND_OWNER,
}
