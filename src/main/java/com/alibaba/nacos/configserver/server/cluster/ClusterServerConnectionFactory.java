package com.alibaba.nacos.configserver.server.cluster;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.AbstractServerConnectionFactory;
import com.taobao.remoting.IOEventListener;
import com.taobao.remoting.Remoting;
import com.taobao.remoting.RemotingException;
import com.taobao.remoting.RequestProcessor;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Service;

/**
 * Starts the server that receives cluster sync traffic from peer servers. Once all singletons
 * exist, it builds a server on the configured bind address and cluster port. That server gets the
 * element, delete and renew processors and an empty listener list, and is then started. A start
 * failure is logged and not rethrown, so application startup carries on.
 */
@Service(value = "clusterServerConnectionFactory")
public class ClusterServerConnectionFactory extends AbstractServerConnectionFactory implements SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(ClusterServerConnectionFactory.class);

    @Override
    public void afterSingletonsInstantiated() {
        // initBeforeStart sets the inherited server field, so it has to run before start.
        initBeforeStart();
        try {
            start();
        } catch (RemotingException e) {
            log.error("start config cluster server cause an exception.", e);
        }
    }

    public ClusterServerConnectionFactory() {

    }

    @Override
    public void start() throws RemotingException {
        super.start();
    }

    private void initBeforeStart() {
        List<IOEventListener> listeners = new ArrayList<IOEventListener>();
        List<RequestProcessor<?>> processors = new ArrayList<RequestProcessor<?>>();
        processors.add(new AbstractClusterRequestProcessor.SyncElementProcessor());
        processors.add(new AbstractClusterRequestProcessor.SyncDeleteProcessor());
        processors.add(new AbstractClusterRequestProcessor.SyncRenewProcessor());
        String bindAddress = ConfigSetting.getBindAddress();
        int clusterServerPort = ConfigSetting.clusterServerPort;
        // Incoming requests reach one of the three processors according to the request type each
        // one returns from interest.
        server = Remoting.serverMgr().getServer(bindAddress, clusterServerPort, listeners, processors);
    }


}
