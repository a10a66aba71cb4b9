/*
 * Static access point to Spring beans for code that is not itself injected.
 * ConfigServerStartupListener stores the context when Spring supplies it; each getter then looks
 * the bean up again on every call, so any getter used before registration throws a
 * NullPointerException.
 */
package com.alibaba.nacos.configserver.server.misc;

import com.alibaba.nacos.configserver.server.cluster.ClusterService;
import com.alibaba.nacos.configserver.server.nacos.IPubInfoFactory;
import com.alibaba.nacos.configserver.server.rule.GroupingRuleManagerImpl;
import com.alibaba.nacos.configserver.server.rule.WeightingRuleManager;
import com.alibaba.nacos.naming.consistency.ConsistencyService;
import com.alibaba.nacos.naming.consistency.ephemeral.distro.DistroConsistencyServiceImpl;
import com.alibaba.nacos.naming.core.ServiceManager;

import org.springframework.context.ApplicationContext;

public final class ServiceHolder {
	
	/**
	 * Public and not volatile; each call to registerApplicationContext replaces it for all the
	 * getters.
	 */
	public static ApplicationContext applicationContext;
	
	public static void registerApplicationContext(ApplicationContext applicationContext) {
		ServiceHolder.applicationContext = applicationContext;
	}
	
	
	public static ClusterService getClusterService() {
		// A lookup by type needs exactly one matching bean; Spring throws if it finds none or
		// several.
		return applicationContext.getBean(ClusterService.class);
	}
	
	public static PushDataService getPushService() {
		return applicationContext.getBean(PushDataService.class);
	}
	
	public static DataService getDataService() {
		return applicationContext.getBean(DataService.class);
	}
	
	public static WeightingRuleManager getWeightingRuleManager() {
		return applicationContext.getBean(WeightingRuleManager.class);
	}
	
	public static GroupingRuleManagerImpl getGroupingRuleManager() {
		return applicationContext.getBean(GroupingRuleManagerImpl.class);
	}


	public static ServiceManager getServiceManager() {
		return applicationContext.getBean(ServiceManager.class);
	}


	public static IPubInfoFactory getPubInfoFactory() {
		return applicationContext.getBean(IPubInfoFactory.class);
	}


	public static ConsistencyService getDistroConsistencyService() {
		// Unlike the other getters, this one looks the bean up by name, and the cast throws
		// ClassCastException if the bean under that name has another type.
		return (DistroConsistencyServiceImpl)applicationContext.getBean("distroConsistencyService");
	}
}
