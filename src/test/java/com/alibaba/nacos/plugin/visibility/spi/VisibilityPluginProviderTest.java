/*
 * Checks that VisibilityPluginProvider can be found through ServiceLoader as a PluginProvider of
 * type VISIBILITY. It also checks that the provider lists OwnerVisibilityService, already
 * initialised, under the name "owner", and that separate provider objects return the same plugin.
 * It then applies the owner rule once directly and once through query advice.
 */
package com.alibaba.nacos.plugin.visibility.spi;

import com.alibaba.nacos.api.plugin.PluginProvider;
import com.alibaba.nacos.api.plugin.PluginType;
import com.alibaba.nacos.plugin.visibility.constant.VisibilityConstants;
import com.alibaba.nacos.plugin.visibility.model.BaseVisibilityPredicate;
import com.alibaba.nacos.plugin.visibility.model.VisibilityQueryContext;
import com.alibaba.nacos.plugin.visibility.model.VisibilityResource;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.ServiceLoader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VisibilityPluginProviderTest {
    
    @Test
    void serviceLoaderFindsProviderThatHandsOutInitialisedPluginsByName() {
        // Loads every PluginProvider on the class path and picks the visibility one by its class;
        // orElseThrow fails the test if it is not registered.
        PluginProvider<?> provider = ServiceLoader.load(PluginProvider.class).stream().map(ServiceLoader.Provider::get)
                .filter(p -> p instanceof VisibilityPluginProvider).findFirst().orElseThrow();
        assertEquals(PluginType.VISIBILITY, provider.getPluginType());
        
        Map<String, ?> plugins = provider.getAllPlugins();
        VisibilityService service = (VisibilityService) plugins.get("owner");
        // Only init sets initProps, so a non-null value shows the provider initialised the plugin
        // before returning it.
        assertNotNull(((OwnerVisibilityService) service).initProps);
        // A second provider, built separately, returns the very same plugin object, so plugins are
        // held once and not per provider.
        assertSame(service, new VisibilityPluginProvider().getAllPlugins().get("owner"));
        
        VisibilityResource privateSkill = new VisibilityResource("skill-a", VisibilityConstants.SCOPE_PRIVATE, "alice");
        // A private resource read by its owner is allowed through the owner branch, not the
        // public-read branch.
        assertTrue(service.validateVisibility("alice", "public", VisibilityConstants.ACTION_READ, privateSkill)
                .isAllowed());
        VisibilityQueryContext context = new VisibilityQueryContext("skill", 1, 10);
        // A reader who is not the owner still gets PUBLIC_AND_OWNER advice, because the action is
        // a read.
        assertEquals(BaseVisibilityPredicate.PUBLIC_AND_OWNER,
                service.adviseQuery("bob", "public", VisibilityConstants.ACTION_READ, context).advise());
    }
}
