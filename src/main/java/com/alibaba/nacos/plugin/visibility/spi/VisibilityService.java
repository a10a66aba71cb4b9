package com.alibaba.nacos.plugin.visibility.spi;

import com.alibaba.nacos.plugin.visibility.model.VisibilityQueryContext;
import com.alibaba.nacos.plugin.visibility.model.VisibilityResource;

import java.util.Properties;

/**
 * Visibility extension point for resource-level access control.
 *
 * <p>The visibility plugin controls which resources a user can see when querying
 * collections such as Skills, Agents, or other governed resources. The plugin has two
 * responsibilities:
 * <ol>
 *   <li><b>Validation:</b> check whether a user may access a single resource by name.</li>
 *   <li><b>Query advising:</b> decide whether the storage layer needs to filter,
 *       and if so, what the base predicate is.</li>
 * </ol>
 *
 * <p>The plugin returns a {@link QueryAdvisor} that tells the storage layer what to
 * push down, using the predicates in {@link BaseVisibilityPredicate}.
 *
 * <p>Implementations must be thread-safe as they may be invoked concurrently.
 */
public interface VisibilityService {
    
    /**
     * Initialize visibility with given properties.
     *
     * @param props properties
     */
    default void init(Properties props) {
    
    }
    
    /**
     * Validate whether a user has access to a specific resource.
     *
     * @param user      the username of the current session, may be null for anonymous
     * @param namespace the namespace
     * @param action    the action type, must be one of the constants from
     *                  {@link com.alibaba.nacos.plugin.visibility.constant.VisibilityConstants}
     * @param resource  the resource being accessed
     * @return the validation result, including the access decision
     */
    ValidationResult validateVisibility(String user, String namespace, String action, VisibilityResource resource);
    
    /**
     * Advise whether a query needs visibility filtering, and provide filter suggestions.
     *
     * @param user      the username
     * @param namespace the namespace
     * @param action    the action type, must be one of the constants from
     *                  {@link com.alibaba.nacos.plugin.visibility.constant.VisibilityConstants}
     * @param context   the query context containing resource type and pagination info
     * @return a query advisor, or {@code null} if no filtering is needed
     */
    QueryAdvisor adviseQuery(String user, String namespace, String action,
            VisibilityQueryContext context);
    
    /**
     * Service name detail.
     *
     * @return service name
     */
    String getVisibilityServiceName();
    
}
