/*
 * Declares one health check that reports whether publishing and subscribing currently work.
 */
package com.alibaba.nacos.configserver.server.monitor;

public interface CheckPubAndSubService {

    /**
     * 检查是否允许发布和订阅
     * */
    public boolean checkPubAndSub();

}
