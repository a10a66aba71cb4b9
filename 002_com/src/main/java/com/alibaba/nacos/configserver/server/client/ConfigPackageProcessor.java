package com.alibaba.nacos.configserver.server.client;

import com.taobao.config.common.protocol.ProtocolPackage;
import com.taobao.remoting.RequestProcessor;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Handles the packages that clients send to the client port.
 */
@Service
public class ConfigPackageProcessor implements RequestProcessor<ProtocolPackage> {

    private static final Logger log = LoggerFactory.getLogger(ConfigPackageProcessor.class);

    @Override
    public void handleRequest(ProtocolPackage pp, AppResponseOutput output) {
        log.warn("[client-package] not handled yet: {} from {}", pp, output.getConnection());
    }

    @Override
    public Class<ProtocolPackage> interest() {
        return ProtocolPackage.class;
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    @Override
    public void onRejectedExecutionException(ProtocolPackage pp, AppResponseOutput output) {
        output.write(false);
    }
}
