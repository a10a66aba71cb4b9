/*
 * Throttles push traffic with a process-wide byte budget per one-second window, shared by all
 * callers through static state guarded by one lock. packageSize serializes a package to learn its
 * wire size. isAllowed charges that size against the budget and resets the counters once a second
 * has passed since the window began.
 */
package com.alibaba.nacos.configserver.server.push;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.taobao.config.common.protocol.ProtocolPackage;
import com.taobao.remoting.OverFlowWriteFuture;
import com.taobao.remoting.impl.ConnectionRequest;
import com.taobao.remoting.serialize.impl.ConnRequestSerialization;
import com.taobao.remoting.serialize.impl.SliceOutputStream;

import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PushFlowControl {
	
	private final static Logger log = LoggerFactory.getLogger(PushFlowControl.class);
	
	//开始时间
	private static long beginTime = System.currentTimeMillis();
	
	//本周期写的字节数
	private static long writtenBytes = 0;
	
	//在规定的周期内，共执行了多少次push
	private static long pushCount = 0;
	
	//锁保证执行的是原子操作
	private static final ReentrantLock LOCK = new ReentrantLock();
	
	//最大检测间隔单位
	private static final long MAX_PUSH_TIME_GAP = 1000L;
	
	// 1MB = 2^20 字节
	private static final int WRITER_POWER_OF_TWO = 20;
	
	static {
		OverFlowWriteFuture.clearThreshold();
	}
	
    public static long packageSize(ProtocolPackage pp) {
    	try {
    		SliceOutputStream bout = new SliceOutputStream();
    		new ConnRequestSerialization().serialize(new ConnectionRequest(pp), (byte) 2, bout);
    		return bout.size();
    	} catch (Exception e) {
    		// Returning 0 on failure lets such a package pass isAllowed without using any budget.
    		e.printStackTrace();
    		return 0;
    	}
    }
	
	/**
	 * 控制push的写入速度
	 */
	public static boolean isAllowed(long bytesToWrite) {
		LOCK.lock();
		boolean canPass = false;
		try {
			long now = System.currentTimeMillis();
			// When the window has elapsed, the previous window's megabytes (bytes shifted right by
			// 20) are logged and the counters restart from now.
			if (now >= beginTime + MAX_PUSH_TIME_GAP) {
				log.warn("current push speed: {} MB/s, target: {} MB/s, pushCount: {} ", new Object[] {
						writtenBytes >>> WRITER_POWER_OF_TWO, ConfigSetting.pushBufferSizeMB, pushCount }); 
				
				beginTime = now;
				writtenBytes = 0;
				pushCount = 0;
			}
			// The budget is pushBufferSizeMB shifted left by 20; for example, 2 MB is 2,097,152
			// bytes. The test is made before adding, so the last package admitted can push the
			// total past the budget: 2,000,000 plus 500,000 bytes still passes.
			if (writtenBytes < (ConfigSetting.pushBufferSizeMB << WRITER_POWER_OF_TWO)) {
				writtenBytes += bytesToWrite;
				pushCount++;
				canPass = true;
			} else {
				// A refused caller sleeps one second while still holding LOCK, so every other
				// caller waits too. It then returns false without being charged.
				try {
					log.warn("########## push thread sleeping for 1s");
					Thread.sleep(1000);
					log.warn("########## push thread wake up");
				} catch (InterruptedException ire) {
					log.warn("push thread interrupted when sleep. " + ire.toString());
				}
			}
		} finally {
			LOCK.unlock();
		}
		
		return canPass;
	}
}
