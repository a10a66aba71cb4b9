package com.alibaba.nacos.naming.core;

import java.util.List;

/**
 * The instance list of one service, as the consistency service keeps it.
 */
public class Instances {

    private final List<Instance> instanceList;

    public Instances(List<Instance> instanceList) {
        this.instanceList = instanceList;
    }

    public List<Instance> getInstanceList() {
        return instanceList;
    }
}
