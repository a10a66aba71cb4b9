/*
 * Holds one client's state on the server: where it came from (host id, server ip and role),
 * whether it is connected here directly, the groups it subscribes to, its last renew time and a
 * few capability flags. addSubscriber stores a subscription, sets the skywalker flags from the
 * client id prefix and fires a SubscriberAddedEvent. getGroupDatas then reads the group's raw
 * string through getOriginalGroupData and turns it into Swizzle objects in one of three formats
 * chosen by those flags. Publisher queries give empty results or zero here, and the remaining
 * lookups throw UnsupportedOperationException.
 */
package com.taobao.config.server.common.info;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.event.EventDispatcher;
import com.alibaba.nacos.configserver.server.event.Events;
import com.alibaba.nacos.configserver.server.utils.ConfigCommonUtil;
import com.alibaba.nacos.configserver.server.utils.ReadonlyIterator;
import com.taobao.config.common.protocol.Swizzle;
import com.taobao.config.common.protocol.utils.TransmitUtils;
import com.taobao.config.server.common.SyncClientElement;
import com.taobao.remoting.Connection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client连接
 * 
 */
public class ClientConnection {
    
    /**
     * setSkyWalkerVersion tests a client id against these two prefixes; both tests are
     * case-sensitive.
     */
    protected static final String SKY_WALKER_PREFIX = "skywalker-";
    protected static final String SKY_WALKER_2_PREFIX = "skywalker2-";
    protected static final String HSF_PROVIDER_PREFIX = "HSFProvider-";
    /**
     * isNotifyInfo treats a group as name-server data when its dataId begins with this exact,
     * case-sensitive prefix.
     */
    protected static final String NAME_SERVER_PREFIX = "NS_";
    private static final Logger                                    log           = LoggerFactory.getLogger(ClientConnection.class);
    /**
     * For a native client these come from ConfigSetting when the object is built; for a cluster
     * client they are passed in as given.
     */
    public final String                                            originalCsIp;
    public final String                                            originalCsRole;
    protected final String                                         originalHostId;

    /**
     * A client built through the three-argument constructor is not native and has a null
     * connection, so callers of getConnection must allow for null.
     */
    private final boolean                                          isNative;
    private final Connection                                       connection;
    /**
     * Maps each group to one SubInfo. Adding the same group again replaces the earlier entry.
     */
    private final ConcurrentHashMap<GroupId, SubInfo>            subscribers   = new ConcurrentHashMap<GroupId, SubInfo>(
        16, 0.75f, 1);

    /**
     * These flags pick the payload format in getGroupDatas; the first flag takes priority when
     * both are true.
     */
    protected boolean                                              iamSkyWalker  = false;
    protected boolean                                              iamSkyWalker2 = false;

    /**
     * Volatile so that a renew on one thread is seen by threads checking the time.
     */
    protected volatile long                                        lastRenewTime = System.currentTimeMillis();
    /**
     * Plain booleans that start false and can only be turned on through their setters.
     */
    private boolean isSupportGzip = false;
    
    private boolean isSupportTenant = false;
    
    /**
     * Stays null until setSpasAccessKey is called.
     */
    private String spasAccessKey = null;

    /**
     * A client connected directly to this server: native, host id generated from the connection,
     * server ip and role taken from this server.
     */
    public ClientConnection(Connection conn) {
        this(true, conn, ConfigCommonUtil.generateHostId(conn), ConfigSetting.serverIp,
            ConfigSetting.serverrole);

    }

    /**
     * A client learned from another server: not native and with no connection.
     */
    public ClientConnection(String originalHostId, String originalCsIp, String originalCsRole) {
        this(false, null, originalHostId, originalCsIp, originalCsRole);
    }

    public ClientConnection(boolean isNative, Connection con, String originalHostId,
                            String originalCsIp, String originalCsRole) {
        this.isNative = isNative;
        this.connection = con;
        this.originalHostId = originalHostId;
        this.originalCsIp = originalCsIp;
        this.originalCsRole = originalCsRole;
    }

    public static String originalHostIp(String originalHostId) {
        int idx = originalHostId.indexOf(':');
        return (idx >= 0 ? originalHostId.substring(0, idx) : originalHostId);
    }

    /**
     * String.split reads this as a regex. These three characters have no regex meaning, so only
     * the literal "!&," separates.
     */
    private static String getSplitSymbol() {
        return "!&,";
    }

    public boolean isNative() {
        return isNative;
    }

    public String getOriginalHostId() {
        return originalHostId;
    }

    public String originalHostIp() {
        return originalHostIp(this.originalHostId);
    }

    public void addSubscriber(GroupId group, String clientId, String datumId) {
        // The event fires on every call, including one that only replaces an existing subscription
        // for the same group.
        subscribers.put(group, new SubInfo(group, clientId, datumId));
        // Flags are only ever set to true here, never cleared.
        setSkyWalkerVersion(clientId);

        // notify that one subscriber was registered
        EventDispatcher.fireEvent(new Events.SubscriberAddedEvent(this, group));
    }

    public String isSubscriber(GroupId group) {
    	  // Returns the subscribing client id, or null when the group has no subscription here.
    	  return subscribers.get(group) == null ? null : subscribers.get(group).getClientId();
    }

    /**
     * The first flag wins when both are set. A plain client gets one Swizzle around the raw
     * string, which may be null.
     */
    public List<Swizzle> getGroupDatas(GroupId groupId) {
    	// The empty list is used only by the plain-client branch; both skywalker branches replace
    	// it with a new list.
    	List<Swizzle> groupDatas = new ArrayList<Swizzle>(1);
        if (iamSkyWalker ) {
            groupDatas =  getSkyWalkerGroup(groupId);
        }else if(iamSkyWalker2) {
            groupDatas = getSkyWalkerGroup2(groupId);
        }else{
            //普通用户进行处理
        	groupDatas.add(new Swizzle(getOriginalGroupData(groupId)));
        }
        return groupDatas;
    }

    private  List<Swizzle> getSkyWalkerGroup( GroupId group) {
    	List<Swizzle> skyWalkerPushDatas = new LinkedList<Swizzle>();
        String skyWalkerData = getOriginalGroupData(group);
        if (skyWalkerData != null) {
            // Splitting "a!&,b!&,c" gives three Swizzles "a", "b" and "c"; trailing empty pieces
            // are dropped by String.split, so "a!&,b!&," gives two.
            String[] splitDatas = skyWalkerData.split(getSplitSymbol());
            for (int i = 0; i < splitDatas.length; i++) {
            	skyWalkerPushDatas.add(new Swizzle(splitDatas[i]));
            }
        }
        return skyWalkerPushDatas;
    }
    
    private  List<Swizzle> getSkyWalkerGroup2(GroupId group)
    {
    	List<Swizzle> skyWalkerPushDatas = new LinkedList<Swizzle>();
    	try
    	{
    		String skyWalkerData = getOriginalGroupData(group);
    		
    		if(skyWalkerData != null)
    		{
    			// The payload goes through four steps: Base64 decode, unzip, UTF-8 text, then a
    			// JSON list whose elements each become one Swizzle. Any exception in these steps
    			// is logged and the method still returns its list, empty when the failure comes
    			// before the loop.
    			byte[] zipBytes = DatatypeConverter.parseBase64Binary(skyWalkerData);
    			byte[] rawBytes = TransmitUtils.unzip(zipBytes);
    			String jsonText = new String(rawBytes, "UTF-8");
    			List<Object> pushDatas = TransmitUtils.fromJSON(jsonText);
    			
    			Iterator<Object> iterator = pushDatas.iterator();
    			while(iterator.hasNext())
    			{
    				Object pubData = iterator.next();
    				skyWalkerPushDatas.add(new Swizzle(pubData));
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		log.error("[getSkyWalkerGroup2-error]",e);
    	}
    	
    	return skyWalkerPushDatas;
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * A base connection has no publishers.
     */
    public Iterator<GroupId> publisherGroupsIteratorR() {
        // Paired with pubCount returning 0, this keeps a base connection looking like one that
        // publishes nothing.
        return ReadonlyIterator.wrap(Collections.<GroupId> emptyIterator());
    }

    public Set<GroupId> getSubscribers() {
        // Read-only views over the live concurrent map, so later addSubscriber calls show up in
        // them.
        return Collections.unmodifiableSet(subscribers.keySet());
    }

    
    public Map<GroupId, SubInfo> getUnmodifiableSubData() {
        return Collections.unmodifiableMap(subscribers);
    }

    public void renew() {
        // lastRenewTime is set when the object is created, so a new connection counts as renewed
        // at that moment even before the first renew call.
        lastRenewTime = System.currentTimeMillis();
    }

    public long lastRenewTime() {
        return lastRenewTime;
    }

    public int subCount() {
        return subscribers.size();
    }

    public void setSupportGzip() {
        this.isSupportGzip = true;
    }

    public boolean isSupportGzip() {
        return this.isSupportGzip;
    }
    
    public void setSupportTenant()
    {
    	this.isSupportTenant = true;
    }
    
    public boolean isSupportTenant()
    {
    	return this.isSupportTenant;
    }

    /**
     * A blank role is never minicenter. The comparison ignores case.
     */
    public boolean isMiniCenterRole(){
        // A role such as "MINICENTER" or "minicenter" matches; a null or whitespace-only role
        // returns false before equalsIgnoreCase is reached.
        if(StringUtils.isBlank(this.originalCsRole)){
            return false;
        }

        return originalCsRole.equalsIgnoreCase( UnitService.ROLE_TYPE.MINICENTER.toString());
    }


    public boolean isNotifyInfo(GroupId group){
        // A dataId of "NS_foo" counts as notify info, while "ns_foo" does not.
        return group.getDataId().startsWith(NAME_SERVER_PREFIX);
    }

    public void setSkyWalkerVersion(String clientId){
        // "skywalker2-" does not start with "skywalker-", since the character after "skywalker"
        // differs, so the two checks never overlap.
        if ( clientId != null && clientId.startsWith(SKY_WALKER_PREFIX) ) {
            this.iamSkyWalker = true;
        }else if(clientId != null && clientId.startsWith(SKY_WALKER_2_PREFIX)){
            this.iamSkyWalker2 = true;
        }
    }

	/**
	 * Unlike setSkyWalkerVersion, these setters can also turn a flag back off.
	 */
	public void setIamSkyWalker(boolean iamSkyWalker) {
		this.iamSkyWalker = iamSkyWalker;
	}

	public void setIamSkyWalker2(boolean iamSkyWalker2) {
		this.iamSkyWalker2 = iamSkyWalker2;
	}

	//是否为skywalker版本,skywalker2版本也算
	public boolean isSkyWalkerVersion()
	{
		// True when either flag is set, so skywalker2 clients also count here.
		return this.iamSkyWalker || this.iamSkyWalker2;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// A native client with iamSkyWalker set and host id "h1" prints as "Client[native, true,
		// h1]"; a cluster client with no flags prints as "Client[cluster, h1]".
		sb.append("Client[");
		sb.append(this.isNative ? "native" : "cluster");
		// Only the first flag is printed; iamSkyWalker2 is left out.
		if(this.iamSkyWalker)
		{
			sb.append(", ");
			sb.append(this.iamSkyWalker);
		}
		sb.append(", ");
		sb.append(this.originalHostId).append("]");
		return sb.toString();
	}
	
	public String getSpasAccessKey()
	{
		return this.spasAccessKey;
	}
	
	public void setSpasAccessKey(String spasAccessKey)
	{
		this.spasAccessKey = spasAccessKey;
	}

    
    public int pubCount() {
        return 0;
    }

    /**
     * Throws for every argument in this class.
     */
    public GroupId getGroupIdByClientId(String dataId, String clientId) {
        throw new UnsupportedOperationException(
            "unsupported operation with the [getGroupIdByClientId] by this method.");
    }

    
    public SyncClientElement getSyncElement(String targetIp) {
        throw new UnsupportedOperationException(
            "unsupported operation with the [getSyncElement] by this method.");
    }


	public Map<GroupId, RevisedData> getPubData() {
		throw new UnsupportedOperationException(
        "unsupported operation with the [getPubData] by this method.");
	}

    
    public Swizzle groupData(GroupId groupId) {
        // The message is built with groupId.toString(), so a null group gives a
        // NullPointerException instead of UnsupportedOperationException; isHSFInfo and
        // getOriginalGroupData behave the same way.
        throw new UnsupportedOperationException(" unsupported operation with the [groupData] by this method ,gropu is " + groupId.toString() + " .");
    }

    
    public boolean isHSFInfo(GroupId group) {
        throw new UnsupportedOperationException(" unsupported operation with the [isHSFInfo] by this method ,gropu is " + group.toString() + " .");
    }

    
    /**
     * Throws in this class, so getGroupDatas works only on a subtype that overrides this.
     */
    public String getOriginalGroupData(GroupId groupId) {
        throw new UnsupportedOperationException(" unsupported operation with the [getOriginalGroupData] by this method ,gropu is " + groupId.toString() + " .");
    }
	
}
