/*
 * Takes each protocol package a client sends, counts it, and queues its handling on the worker
 * chosen by the connection's remote address, so packages from one address are handled in arrival
 * order on one thread. There the connection's native client is looked up or made, and each element
 * is applied in turn: attributes set client flags, publish registers the service when it is
 * missing and then the instance, subscribe adds a subscriber, and unpublish deregisters. A failing
 * element does not stop the later ones. The reply is true, or the text of the last failure.
 */
package com.alibaba.nacos.configserver.server.client;

import com.alibaba.nacos.configserver.server.misc.DataService;
import com.alibaba.nacos.configserver.server.misc.RecordCounterHolder;
import com.alibaba.nacos.configserver.server.misc.RequestProcessContext;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.alibaba.nacos.configserver.server.nacos.NacosServiceDataSourceExchange;
import com.alibaba.nacos.configserver.server.nacos.RichClientConnection;
import com.taobao.config.common.protocol.AttributeElement;
import com.taobao.config.common.protocol.GroupElement;
import com.taobao.config.common.protocol.ProtocolElement;
import com.taobao.config.common.protocol.ProtocolPackage;
import com.taobao.config.common.protocol.PublishElement;
import com.taobao.config.common.protocol.SubscribeElement;
import com.taobao.config.common.protocol.UnpublishElement;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.remoting.Connection;
import com.taobao.remoting.RequestProcessor;

import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Handles the packages that clients send to the client port. A package's elements run in order on
 * the worker of the client's IP, against the one native client of the connection, and the package
 * is answered true, or with the text of the last element that failed.
 */
@Service
public class ConfigPackageProcessor implements RequestProcessor<ProtocolPackage> {

    private static final Logger log = LoggerFactory.getLogger(ConfigPackageProcessor.class);

    @Override
    public void handleRequest(ProtocolPackage pp, AppResponseOutput output) {
        RecordCounterHolder.getHolder().increaseProcessRequestCount();
        Connection conn = output.getConnection();
        // The reply is written on the worker thread after process returns, not on the caller's
        // thread.
        ClientConnectionWorkersManager.dispatch(conn.getRemoteAddress(), () -> output.write(process(pp, conn)));
    }

    private Object process(ProtocolPackage pp, Connection conn) {
        // getWorker is non-null here only because process runs on a worker thread. The cast holds
        // because addNativeClient only ever stores clients built by RichClientConnection::new.
        RichClientConnection client = (RichClientConnection) ClientConnectionWorker.getWorker().addNativeClient(conn);
        // Starts as true and is overwritten by each failing element, so only the last failure's
        // text reaches the client; for example, elements [ok, fail A, ok, fail B] answer with B's
        // text.
        Object answer = true;
        for (ProtocolElement element : pp.getElements()) {
            try {
                if (element instanceof AttributeElement) {
                    attribute(client, (AttributeElement) element);
                } else if (element instanceof GroupElement) {
                    GroupElement request = (GroupElement) element;
                    // A missing tenant is replaced by GroupId.DEFAULT_TENANT before the group is
                    // looked up.
                    GroupId group = GroupId.getSingleton(request.dataId, request.group,
                        null == request.tenant ? GroupId.DEFAULT_TENANT : request.tenant);
                    if (request instanceof PublishElement) {
                        publish(client, group, (PublishElement) request);
                    } else if (request instanceof SubscribeElement) {
                        SubscribeElement sub = (SubscribeElement) request;
                        client.addNamespaceId(group.getTenant());
                        ServiceHolder.getDataService().addSubscriber(client, group, sub.clientId, sub.datumId);
                    } else if (request instanceof UnpublishElement) {
                        ServiceHolder.getDataService().deregistryInstance(group, context(client));
                    }
                }
            } catch (Exception e) {
                log.warn("[client-request-refused] " + client + ", " + element + ": " + e, e);
                answer = e.toString();
            }
        }
        return answer;
    }

    /**
     * "!ZIP" = true: pushes may be gzipped; "!Tenant" = true: the client sends tenants;
     * "!SpasAccessKey": the client's access key.
     */
    private static void attribute(RichClientConnection client, AttributeElement attribute) {
        // Boolean.TRUE.equals leaves the flag unset for a missing or non-Boolean value, and this
        // method only ever sets these flags, never clears them.
        if ("!ZIP".equals(attribute.getName()) && Boolean.TRUE.equals(attribute.getValue())) {
            client.setSupportGzip();
        } else if ("!Tenant".equals(attribute.getName()) && Boolean.TRUE.equals(attribute.getValue())) {
            client.setSupportTenant();
        } else if ("!SpasAccessKey".equals(attribute.getName())) {
            // The value is cast without a check, so a non-String value throws ClassCastException,
            // which process turns into a failure answer for the package.
            client.setSpasAccessKey((String) attribute.getValue());
        }
    }

    /**
     * As a peer's sync does for a cluster client: the service is registered when new, the data
     * become the client's instance, and the connection records namespace, datum and group.
     */
    private static void publish(RichClientConnection client, GroupId group, PublishElement pub) {
        RequestProcessContext context = context(client);
        DataService dataService = ServiceHolder.getDataService();
        // The service is registered only when the service manager lacks it under the namespace and
        // name derived from the group, so a later publish to the same group skips this step.
        if (!ServiceHolder.getServiceManager().containService(NacosServiceDataSourceExchange.getNacosNamespace(
            group.getTenant()), NacosServiceDataSourceExchange.getNacosServiceName(group))) {
            dataService.registryService(group, context);
        }
        // The instance is registered or updated from the published data and revision on every
        // publish.
        dataService.registryOrUpdateInstance(ServiceHolder.getPubInfoFactory().newPubInfo(group, pub.clientId,
            pub.datumId, pub.data, pub.revision), context);
        client.addNamespaceId(group.getTenant());
        client.setDatumId(pub.datumId);
        client.putGroupIdMapping(RichClientConnection.builderGroupIdMappingKey(pub.dataId, pub.clientId), group);
    }

    private static RequestProcessContext context(RichClientConnection client) {
        // Each call makes a new client context that carries the connection under
        // PROCESS_CONTEXT_CLIENT_CON_KEY, so the data service receives the client together with
        // the request.
        RequestProcessContext context = RequestProcessContext.newClientProcessContext();
        context.setContextAttr(NacosServiceDataSourceExchange.PROCESS_CONTEXT_CLIENT_CON_KEY, client);
        return context;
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
        // Answers false, unlike process, which answers true or an error text, and applies none of
        // the package's elements.
        output.write(false);
    }
}
