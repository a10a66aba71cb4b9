/*
 * Mutable holder that exposes an Instance as a Supplier: get returns whatever the last set stored,
 * or null before the first set.
 */
package com.alibaba.nacos.configserver.server.misc;

import com.alibaba.nacos.naming.core.Instance;

import java.util.function.Supplier;

public class InstanceSupplier implements Supplier<Instance> {

    private Instance instance;

    public void set(Instance instance){
        this.instance = instance;
    }

    @Override
    public Instance get() {
        return instance;
    }
}
