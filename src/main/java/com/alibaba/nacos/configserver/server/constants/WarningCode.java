/*
 * Lists warning kinds, each carrying a short code string; raising a warning only writes the
 * message to the WarningCode logger at warn level.
 */
package com.alibaba.nacos.configserver.server.constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum WarningCode {
	NO_RESPONSE("NO-RESPONSE"),

	CLIENT_RE_PUBLISH("clientRePublish"),

	PUBLISH_NON_TEXT("publishNonText"),

	CLIENT_INCONSISTENCY("inconsistency"),

	SYNC_FAILED("syncFailed"),

	MAP_MAKER_ERROR("MapMakerError"),

	PERSIST_ERROR("persistDataError"),

	PERSISTENCY_CONFLICT("PERSISTENCY-CONFLICT"),
	
	NOTIFY_SUBINFO("notify-subinfo"),
	
	DIAMOND_PUB_FAIL("diamondPubFailed");

	private final String code;

	WarningCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	// 采用这个作为报警手段
	public void warning(String msg) {
		// Only msg is logged; the warning's code is not part of the output.
		Logger logger = LoggerFactory.getLogger(WarningCode.class);
		logger.warn(msg);
	}

	public String toString() {
		return "Warning code is " + this.code;
	}
}
