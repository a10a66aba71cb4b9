/*
 * Shared string keys, processor and header names, group types, placeholder ids for invalid data
 * and clients, and a default consumer port for the config server, all kept as compile-time
 * constants.
 */
package com.alibaba.nacos.configserver.server.constants;

public class ConfigConstants {
	// 直连服务器的Key
	public static final String DIRECTIONAL_CONNECTION_KEY = "!Server";

	public static final String LOCAL_IP_KEY = "!Local";

	public static final String DEFAULT_PATTERN = "*";

	public static final String CONFIG_SDK_HEADER_NAME = "config-sdk";

	public static final String RULE_GROUPRULE_PROCESSOR = "groupRuleProcessor";

	public static final String GROUPS_KEY = "groups";

	public static final String RULE_LIMITPERPUB_PROCESSOR = "limitPersistencyPubProcessor";

	public static final String GROUP_TYPE_PUBLISHER = "publisher";
	public static final String GROUP_TYPE_SUBSCRIBER = "subscriber";

	public static final String IN_VALID_DATA_ID = "invalid-data-id";

	public static final String IN_VALID_CLIENT_ID = "invalid-client-id";

	public static final int DEFAULT_CONSUMER_PORT = 18080;

}
