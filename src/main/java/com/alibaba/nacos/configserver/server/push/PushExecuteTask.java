/*
 * Sends one revision of a config group's data to subscribed client connections, either to every
 * global native client or to a single destination, and records each outcome. run builds a plain
 * data element and, for non-persistent groups with at least ten items, a gzip variant. It then
 * walks the clients, skipping those that are not subscribed or not connected, checks each package
 * against PushFlowControl, and sends it asynchronously with a PushDataCallback. Clients refused by
 * flow control, and clients whose push fails, are handed back to the push service as single
 * pushes. Each run releases one permit on the semaphore it was given.
 */
package com.alibaba.nacos.configserver.server.push;

import com.alibaba.nacos.configserver.server.client.ClientConnectionWorker;
import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.event.EventDispatcher;
import com.alibaba.nacos.configserver.server.event.Events;
import com.alibaba.nacos.configserver.server.misc.RecordCounterHolder;
import com.alibaba.nacos.configserver.server.misc.ServiceHolder;
import com.alibaba.nacos.configserver.server.utils.TraceLogType;
import com.taobao.config.common.ConfigServerURL;
import com.taobao.config.common.Revision;
import com.taobao.config.common.protocol.AttributeElement;
import com.taobao.config.common.protocol.ProtocolPackage;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.common.protocol.UserDataElement;
import com.taobao.config.common.protocol.utils.TransmitUtils;
import com.taobao.config.server.common.info.ClientConnection;
import com.taobao.config.server.common.info.GroupId;
import com.taobao.config.server.common.info.UnitService;
import com.taobao.remoting.Connection;
import com.taobao.remoting.RequestControl;
import com.taobao.remoting.ResponseCallback;
import com.taobao.remoting.impl.RequestControlImpl;
import com.taobao.remoting.util.DIYExecutor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushExecuteTask implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(PushExecuteTask.class);
    private static final int IP_LENGTH = 4;

	/**
	 * 推送响应超时时间（毫秒）
	 */
	private static final long RESP_TIMEOUT = 30000L;


	private final GroupId group;
	/**
	 * will be List<ProtrocolElement>、List<Swizzle> or List<String>
	 */
	private final List<?> dataList;
	private final Revision dataRevision;
	private final ClientConnection dest;
	/**
	 * True only for tasks built by the broadcast constructor, which also leaves dest null.
	 */
	private final boolean isPushToAll;
	/**
	 * when task created
	 */
	private final long taskCreateTime;
	/**
	 * when consumed subscriber event
	 */
	private long consumeSubscriberEventTime;
	private final Semaphore semaphore;

	/**
	 * Broadcast form: dest stays null and consumeSubscriberEventTime stays 0, which is the value
	 * the success trace event then reports.
	 */
	public PushExecuteTask(GroupId group,
			/* will be List<ProtrocolElement> or List<Swizzle> */List<?> dataList,
			Revision rev, long taskCreateTime,
			Semaphore semaphore) {
		super();
		this.group = group;
		this.dataList = dataList;
		this.dataRevision = rev;
		this.dest = null;
		this.isPushToAll = true;
		this.taskCreateTime = taskCreateTime;
		this.semaphore = semaphore;
	}

	public PushExecuteTask(GroupId group,
			/* will be List<ProtrocolElement> or List<Swizzle> or list<String> */List<?> dataList,
			Revision rev, ClientConnection dest, long taskCreateTime,
			long consumeSubscriberEventTime,
			Semaphore semaphore) {
		super();
		this.group = group;
		this.dataRevision = rev;
		this.dest = dest;
		this.isPushToAll = false;
		this.taskCreateTime = taskCreateTime;
		this.consumeSubscriberEventTime = consumeSubscriberEventTime;
		this.semaphore = semaphore;
		// For the server-list dataId the passed dataList is discarded and replaced by a list
		// computed from this client's remote address, so each client gets its own priorities. dest
		// must therefore be non-null here.
		if (group.dataId.equals("com.taobao.config.serverlist")) {
			//若当前push的是ServerList，则为ServerList中的每个地址计算优先级
			this.dataList = calcServerListPriority(dest.getConnection()
					.getRemoteAddress());
		}else{
			this.dataList = dataList;
		}
	}

	public static UserDataElement constructUserDataElement(String dataId, List<?> swizzleList, Revision rev) {
		UserDataElement element = new UserDataElement(dataId, rev);
		element.addData(swizzleList);
		return element;
	}

	/**
	 * Each element must be a Swizzle that extracts to a String. Elements that fail are skipped, so
	 * the gzip payload can hold fewer entries than dataList. The JSON is encoded in UTF-8.
	 * Arrays.asList on a byte[] yields a one-element list holding the whole array.
	 */
	public static UserDataElement constructGzipDataElement(String dataId, List<?> swizzleList, Revision rev) throws IOException {
		List<String> strList = new ArrayList<String>(swizzleList.size());
		for (Object obj : swizzleList) {
			try {
				obj = ((Swizzle) obj).extract();
				strList.add((String) obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		byte[] json = TransmitUtils.toJSON(strList).getBytes("UTF-8");
		byte[] zipContent = TransmitUtils.gzip(json);
		UserDataElement element = new UserDataElement(dataId, rev);
		element.addData(Arrays.asList(zipContent));
		return element;
	}

	/**
	 * Serializes a one-element package to measure it; this figure is what gets charged against the
	 * flow-control byte budget, and it is 0 when serialization fails.
	 */
	public static long estimatePkgSize(UserDataElement dataElement) {
		ProtocolPackage pp = new ProtocolPackage();
		pp.addElement(dataElement);
		return PushFlowControl.packageSize(pp);
	}
	
	/**
	 * Releasing in finally returns the permit even when run0 returns early on a gzip failure or
	 * throws.
	 */
	@Override
	public void run() {
		try {
			run0();
		} finally {
			// 不管成功失败，都应该释放permit
			semaphore.release();
		}
	}

	private void run0() {
		Iterator<ClientConnection> clientIter;
		if (isPushToAll) {
			clientIter = ClientConnectionWorker.globalNativeClientsIter();
		} else {
			clientIter = Arrays.asList(dest).iterator();
		}
		final UserDataElement dataElement = constructUserDataElement(group.dataId, dataList, dataRevision);
		UserDataElement gzipDataElement;
		try {
			// Gzip is only attempted for non-persistent groups with 10 or more items, so a list of
			// 9 gets no gzip variant. An IOException aborts the whole push before any client is
			// sent anything.
			gzipDataElement = group.isNonPersist() && dataList.size() >= 10 ? 
					constructGzipDataElement(group.dataId, dataList, dataRevision) : null;
		} catch (IOException ioe) {
			log.error("[gzip-error] " + group.dataId + ", " + ioe.toString(), ioe);
			return;
		}
		
		if (null != gzipDataElement) {
			// Both sizes are computed only for this log line and do not affect which variant a
			// client receives.
			long originalSize = estimatePkgSize(dataElement);
			long compressedSize = estimatePkgSize(gzipDataElement);
			log.info("[gzip-size] {}, {} -> {}", new Object[] {group, originalSize, compressedSize});
		}

		boolean isOverFlow = false;
		List<ClientConnection> illegalClients = new ArrayList<ClientConnection>();
		while (clientIter.hasNext()) {
			ClientConnection client = clientIter.next();
			
			// isSubscriber yields the client's subscriber id for this group, or null when it does
			// not subscribe; that id is later placed in clientIds.
			String clientId = client.isSubscriber(group);
			if (null == clientId || !client.getConnection().isConnected()) {
				continue;
			}

			boolean sendGzip = null != gzipDataElement && client.isSupportGzip();
			UserDataElement userData = sendGzip ? gzipDataElement : dataElement;
			if (sendGzip) {
				log.info("[gzip-push] push {} to {}", group.dataId, client.getConnection().getRemoteAddress());
			}

			// Once any package is refused, isOverFlow short-circuits the check, so every later
			// subscriber is rescheduled without another call to isAllowed, which would otherwise
			// sleep a second per client. The refused client itself is rescheduled with zero delay
			// instead of being sent.
			if (isOverFlow || !PushFlowControl.isAllowed(estimatePkgSize(userData))) {
				log.info("trigger flow controller for " + group.toString());
				// overflow, then insert this task to queue
				ServiceHolder.getPushService().scheduleSinglePush(group, client,
						0L);
				isOverFlow = true;
				continue;
			}

			// The same element object is shared across clients, so its clientIds are overwritten
			// for each recipient just before its package is built.
			userData.clientIds = new String[] { clientId };
			ProtocolPackage pp = new ProtocolPackage();
			pp.addElement(userData);
			if (sendGzip) {
				// The !ZIP attribute marks the data as the gzipped JSON form, and it is only added
				// for clients that reported gzip support.
				pp.addElement(new AttributeElement("!ZIP", true));
			}
			send(client, pp);

		}

		//spas-authentication-failed!!!
		for (ClientConnection illegalClient : illegalClients) {
			UserDataElement emptyData = constructUserDataElement(group.dataId, Collections.emptyList(), dataRevision);
			emptyData.clientIds = new String[] { illegalClient
					.isSubscriber(group) };
			ProtocolPackage pp = new ProtocolPackage();
			pp.addElement(emptyData);
			pp.addElement(new AttributeElement("!SpasAccessKey", "failed"));
			send(illegalClient, pp);
			
			log.warn("[Data-push]spas-authentication-failed! GroupId:"
					+ group + " client:" + illegalClient + " accessKey:"
					+ illegalClient.getSpasAccessKey());
		}
	}

	private void send(ClientConnection clientConnection, ProtocolPackage pp) {
		Connection connection = clientConnection.getConnection();
		// The response is awaited for up to RESP_TIMEOUT (30 s), using the protocol of the
		// connection's last request. The outcome arrives in PushDataCallback.
		RequestControl control = new RequestControlImpl(connection
				.lastRequestProtocol(), RESP_TIMEOUT);
		ResponseCallback callback = new PushDataCallback(clientConnection);
		connection.getClient().invokeWithCallback(pp, callback, control);
	}

	private List<String> calcServerListPriority(String clientIp) {
        // The unit server list wins when it is non-empty; otherwise the cluster member IPs are
        // used. Each address becomes a ConfigServerURL on ConfigSetting.serverPort with a priority
        // property. An address that fails, for example one that calcPriorityBalance rejects as not
        // IPv4, is logged and left out.
        List<String> serverList = UnitService.getUnitServerList().size() > 0 ? 
				UnitService.getUnitServerList() : 
				ServiceHolder.getClusterService().getClusterMemberIPs();
		List<String> result = new ArrayList<String>(serverList.size());
		for (String serverIP : serverList) {
			try {
				ConfigServerURL url = new ConfigServerURL(serverIP, ConfigSetting.serverPort);
				url.setProperty("priority", "" + calcPriorityBalance(clientIp, serverIP));
			    result.add(url.toString());
			} catch (Exception e) {
				log.error("Parsed error {" + serverIP + "}", e);
			}
		}
		return result;
	}
	  
    /**
     * 2表示同机房Ip（IP前两段相同），0表示其它Ip
     */
	static int calcPriorityBalance(String clientIp, String serverIp)
			throws RuntimeException, UnknownHostException {
		byte client[] = InetAddress.getByName(clientIp).getAddress();
		if ((client == null) || (client.length != IP_LENGTH)) {
			throw new RuntimeException("Client (" + clientIp
					+ ") is not an IP address");
		}
		byte server[] = InetAddress.getByName(serverIp).getAddress();
		if ((server == null) || (server.length != IP_LENGTH)) {
			throw new RuntimeException("Server (" + serverIp
					+ ") could not be resolved to an IP address");
		}

		// 机房分配
		if ((client[0] == server[0]) && (client[1] == server[1]))
			// 前两段相同，返回2
			return 2;

		return 0;
	}

	/**
	 * Holds the outcome of one send to one client and reads the enclosing task's group, revision,
	 * data list and timestamps for logging and tracing.
	 */
	private class PushDataCallback implements ResponseCallback {
		final ClientConnection dest;
		/**
		 * Set when send builds the callback, so now minus createTime is this send's round trip,
		 * while now minus taskCreateTime is the full delay since the task was created.
		 */
		private final long createTime = System.currentTimeMillis();

		PushDataCallback(ClientConnection dest) {
			this.dest = dest;
		}

		public Executor getExecutor() {
			return DIYExecutor.getInstance();
		}

		public void handleResponse(Object appResponse) {
            log.info("[push-success] {}ms, all delay time {}ms, {}, Revision={}, DataSize={}, Connection={}",
                    System.currentTimeMillis() - createTime,
                    System.currentTimeMillis() - taskCreateTime,
                    group,
                    dataRevision,
                    dataList.size(),
                    dest.getConnection().getRemoteSocket());
			EventDispatcher.fireEvent(new Events.TraceLogPrintedEvent(
					TraceLogType.PUSH_SUCCESS, group.getDataId(),
					group.getGroupId(), isPushToAll, dataList.size(),
					consumeSubscriberEventTime,
					System.currentTimeMillis() - taskCreateTime,
					System.currentTimeMillis() - createTime, dest
					.getConnection().getRemoteSocket()));
            // An empty push is counted in its own counter and also in the total push count below.
            if(dataList.isEmpty()){
            	RecordCounterHolder.getHolder().increasePushEmptyCount();
            }
			RecordCounterHolder.getHolder().increasePushCount();
		}

		public void onRemotingException(int errorType, String errorMsg) {
            log.error("[push-error] {}ms, reason={}, {}, Revision={}, DataSize={}, Connection={}",
                    System.currentTimeMillis() - createTime,
                    errorMsg,
                    group,
                    dataRevision,
                    dataList.size(),
                    dest.getConnection().getRemoteSocket());
			// re-insert this task to queue
			ServiceHolder.getPushService().scheduleSinglePush(group, dest, 0L);
			RecordCounterHolder.getHolder().increasePushFailedCount();
		}
	}
}
