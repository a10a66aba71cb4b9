package com.alibaba.nacos.plugin.visibility.spi;

import com.alibaba.nacos.plugin.visibility.model.BaseVisibilityPredicate;
import com.alibaba.nacos.plugin.visibility.model.VisibilityResource;

import java.util.function.Predicate;

/**
 * Advice of {@link VisibilityService#adviseQuery}: what the storage layer pushes down, and what is
 * left to filter afterwards.
 */
public interface QueryAdvisor {
    
    /**
     * The base predicate to push down to the storage layer.
     *
     * @return the predicate, or {@code null} if none can be pushed down
     */
    BaseVisibilityPredicate advise();
    
    /**
     * The predicates left to apply to the resources the storage layer returns.
     *
     * @return the residual filter, or {@code null} if none is left
     */
    Predicate<VisibilityResource> residualFilter();
}
