/*
 * Holds a remoting Server that subclasses supply, and starts or stops it with a log line each
 * time. The static block adds two protocol codecs to the shared Hessian serializer factory once,
 * when the class is first initialized, so those packet types can be serialized before any server
 * starts.
 */
package com.alibaba.nacos.configserver.server.misc;

import com.caucho.hessian.io.SerializerFactory;
import com.taobao.config.common.protocol.ProtocolPacketCodec;
import com.taobao.config.common.protocol.SwizzleCodec;
import com.taobao.remoting.Remoting;
import com.taobao.remoting.RemotingException;
import com.taobao.remoting.Server;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractServerConnectionFactory {
	
	private final static Logger log = LoggerFactory.getLogger(AbstractServerConnectionFactory.class);
	
	static {
        SerializerFactory sf = Remoting.serialUtil().getHessianSerializerFactory();
        sf.addFactory(new ProtocolPacketCodec());
        sf.addFactory(new SwizzleCodec());
	}
	
	
	/**
	 * Must be assigned by a subclass before start, stop or getServer are used; this class never
	 * sets it.
	 */
	protected Server server;

	public void start() throws RemotingException {
		server.start();
		log.info("Config server is listening on "+ server.getPort());
	}
	
	public void stop() throws RemotingException{
		if(server.isStarted()){
			server.stop();
		}
		log.info("Config server is stoped");
	}

	
	public Server getServer(){
		return this.server;
	}
}
