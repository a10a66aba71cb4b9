/*
 * Splits resource names written as service::namespace into their two parts, and narrows a service
 * list to those with an instance whose service-type metadata matches a given value.
 */
package com.alibaba.nacos.vipserver.server.misc;

import com.alibaba.nacos.naming.core.Instance;
import com.alibaba.nacos.naming.core.Service;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class VipServerUtil {

    public static final String RESOURCE_SPLITTER = "::";
    public static final String SERVICE_TYPE = "ANS_SERVICE_TYPE";

    /**
     * For example orders::dev yields dev, while a name without the splitter falls into the public
     * namespace.
     */
    public static String getNamespaceId(String domName) {
        if (domName.contains(RESOURCE_SPLITTER)) {
            return domName.split(RESOURCE_SPLITTER)[1];
        }

        return "public";
    }

    public static String getServiceName(String domName) {
        if (domName.contains(RESOURCE_SPLITTER)) {
            return domName.split(RESOURCE_SPLITTER)[0];
        }

        return domName;
    }

    /**
     * A null or empty type returns the same list object unfiltered; otherwise a new list is built
     * that keeps the input order.
     */
    public static List<Service> filterServiceType(List<Service> services, String serviceType) {
        if (StringUtils.isEmpty(serviceType)) {
            return services;
        }

        List<Service> result = new ArrayList<Service>();
        for (Service service : services) {
            List<Instance> instances = service.allIPs();
            for (Instance instance : instances) {
                if (instance.getMetadata().containsKey(SERVICE_TYPE) &&
                    instance.getMetadata().get(SERVICE_TYPE).equals(serviceType)) {
                    result.add(service);
                    // Stop at the first matching instance so each service is added at most once.
                    break;
                }
            }
        }
        return result;
    }
}
