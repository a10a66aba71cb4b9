/*
 * Gives the visibility plug-in tests a VisibilityService whose single rule decides both direct
 * checks and query advice. validateVisibility applies the rule to one resource, and adviseQuery
 * hands back the matching base predicate for listings with no residual filter. init only keeps the
 * properties it is passed, so a test can tell that init was called.
 */
package com.alibaba.nacos.plugin.visibility.spi;

import com.alibaba.nacos.plugin.visibility.constant.VisibilityConstants;
import com.alibaba.nacos.plugin.visibility.model.BaseVisibilityPredicate;
import com.alibaba.nacos.plugin.visibility.model.VisibilityQueryContext;
import com.alibaba.nacos.plugin.visibility.model.VisibilityResource;

import java.util.Properties;
import java.util.function.Predicate;

/**
 * Test plug-in, registered in src/test/resources/META-INF/services: public resources are readable
 * by all, everything else only by its owner.
 */
public class OwnerVisibilityService implements VisibilityService {
    
    /**
     * Stays null until init runs; the provider test checks it to confirm that plugins are
     * initialised before they are handed out.
     */
    Properties initProps;
    
    @Override
    public void init(Properties props) {
        initProps = props;
    }
    
    @Override
    public ValidationResult validateVisibility(String user, String namespace, String action,
            VisibilityResource resource) {
        boolean publicRead = VisibilityConstants.ACTION_READ.equals(action)
                && VisibilityConstants.SCOPE_PUBLIC.equals(resource.getScope());
        // The owner is compared with equals, so a resource must carry a non-null owner unless the
        // call is a read of a public resource; a null user simply fails the match.
        return new ValidationResult(publicRead || resource.getOwner().equals(user));
    }
    
    @Override
    public QueryAdvisor adviseQuery(String user, String namespace, String action, VisibilityQueryContext context) {
        return new QueryAdvisor() {
            @Override
            public BaseVisibilityPredicate advise() {
                // Reads get PUBLIC_AND_OWNER, matching the public-read branch of
                // validateVisibility; every other action gets OWNER.
                return VisibilityConstants.ACTION_READ.equals(action) ? BaseVisibilityPredicate.PUBLIC_AND_OWNER
                        : BaseVisibilityPredicate.OWNER;
            }
            
            @Override
            public Predicate<VisibilityResource> residualFilter() {
                // Returns null, leaving the whole rule to advise().
                return null;
            }
        };
    }
    
    @Override
    public String getVisibilityServiceName() {
        // The key under which the provider's plugin map lists this service.
        return "owner";
    }
}
