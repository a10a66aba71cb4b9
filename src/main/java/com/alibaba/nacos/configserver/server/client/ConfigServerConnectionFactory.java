/*
 * Builds and starts the config server's remoting endpoint after the Spring context has created all
 * singletons, unless ConfigSetting.startNormalServer is off. afterSingletonsInstantiated calls
 * start. start first runs initBeforeStart, which creates the server bound to the configured
 * address and port with one connection listener and one request processor. Only then does it hand
 * over to the superclass start. The server field is inherited and is assigned in initBeforeStart,
 * so the superclass start depends on that order.
 */
package com.alibaba.nacos.configserver.server.client;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.misc.AbstractServerConnectionFactory;
import com.taobao.remoting.IOEventListener;
import com.taobao.remoting.Remoting;
import com.taobao.remoting.RemotingException;
import com.taobao.remoting.RequestProcessor;
import com.taobao.remoting.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoAcceptorConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.stereotype.Service;

@Service
public class ConfigServerConnectionFactory extends AbstractServerConnectionFactory implements SmartInitializingSingleton {

    private static final Logger log = LoggerFactory.getLogger(ConfigServerConnectionFactory.class);

    private ConfigPackageProcessor configPackageProcessor;

    private ConfigServerConnectionFactory(ConfigPackageProcessor configPackageProcessor) {
        this.configPackageProcessor = configPackageProcessor;
    }

    @Override
    public void start() throws RemotingException {
        // super.start() works on the inherited server field, so the server must be built before it
        // runs.
        initBeforeStart();
        super.start();
    }

    @Override
    public void afterSingletonsInstantiated() {
        if (!ConfigSetting.startNormalServer) {
            return;
        }

        try {
            start();
        } catch (RemotingException e) {
            log.error("startup the config server cause an exception", e);
        }
    }

    /**
     * Creates the remoting server and keeps existing sessions open when the acceptor unbinds.
     */
    private void initBeforeStart() {

        List<IOEventListener> listeners = new ArrayList<IOEventListener>();
        listeners.add(new IncomingConnectionListener());

        List<RequestProcessor<?>> processors = new ArrayList<RequestProcessor<?>>();
        processors.add(configPackageProcessor);

        String bindIp = ConfigSetting.getBindAddress();
        int serverPort = ConfigSetting.serverPort;

        server = Remoting.serverMgr().getServer(bindIp, serverPort, listeners,
            processors);

        // The acceptor is private inside the remoting server and is read by field name through
        // reflection, so this string must match the library's own field name.
        IoAcceptor acceptor = (IoAcceptor) ReflectionUtil.getPrivateField(server, "acceptor");
        ((IoAcceptorConfig) acceptor.getDefaultConfig()).setDisconnectOnUnbind(false);
    }
}
