/*
 * Holds the config server's runtime settings as public static fields. At class load they get
 * defaults, the local host address and a fixed set of ids. ConfigFileParser later overwrites them,
 * finding each field by name in CONFIG_SETTING_FIELDS. initRulesAndWhiteList derives the rule and
 * whitelist file paths from the config directory, and the push flag methods toggle a volatile
 * switch that other threads can read.
 */
package com.alibaba.nacos.configserver.server.config;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 控制类
 */
public class ConfigSetting {
	private static final Logger logger = LoggerFactory.getLogger(ConfigSetting.class);
	/**
	 * Maps every declared field name, private ones included, to its accessible Field; it is the
	 * lookup table for keys in the settings file.
	 */
	public static final Map<String, Field> CONFIG_SETTING_FIELDS = new HashMap<String, Field>();

	public static String serverIp;// 服务IP

	public static boolean bindToAll = true;

	public static int serverPort = 9600;// 服务端Port

	public static int clusterServerPort = 9602;

	public static int httpServerPort = 9603;

	public static boolean startNormalServer = true;

	public static boolean startHttpServer = true;

	// 处理任务开启标志位，默认true
	private static volatile boolean taskProcessFlag = true;

	// 合并流量标志位，默认false
	public static volatile boolean isCombbingConnection = false;

	// 流量合并机房白名单
	public static volatile String COMBBING_WHITELIST = "172\\.(19|23|24|25)\\..*";

	public static long pushDelay = 1000L;

	public static int patternCacheCapacity = 1000;

	public static String RULE_CONFIG_FILE_PATH;
	public static String WEIGHTING_RULE_CONFIG_FILE_PATH;
	public static String PERSIST_DATAID_WHITELIST_PATH;

	public static long pushBufferSizeMB = 80;

	public static String serverrole;

	/**
	 * Replaced by a new list when the settings file sets these keys, not changed in place.
	 */
	public static List<String> unitserverlist = new ArrayList<String>();
	public static List<String> serverlist = new ArrayList<String>();

	public static long meanRange = 10;
	public static boolean isOpHealthSwitch = false;

	/**
	 * Filled with four fixed ids in the static initializer.
	 */
	public static HashSet<String> citySeparateSet = new HashSet<String>();
	public static boolean openSplitSkyWalkerPushData = true;

	static {
		Field[] fields = ConfigSetting.class.getDeclaredFields();

		for (Field f : fields) {
			f.setAccessible(true);
			CONFIG_SETTING_FIELDS.put(f.getName(), f);
		}

		{
			try {
				// The local address is resolved at class load; a failure is rethrown unchecked, so
				// the class fails to initialize.
				serverIp = InetAddress.getLocalHost().getHostAddress();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		try {
			citySeparateSet.add("com.taobao.forest.master.configId");
			citySeparateSet.add("com.taobao.forest.slave.configId");
			citySeparateSet.add("com.taobao.millau.config.master");
			citySeparateSet.add("com.taobao.millau.config");

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * File names are appended with no separator, so confPath must end in one.
	 */
	public static void initRulesAndWhiteList(String confPath) {
		logger.info("init rules and white list with the configuration path " + confPath);
		RULE_CONFIG_FILE_PATH = confPath + "config-rules.xml";
		System.out.println("########## RULE_CONFIG_FILE_PATH  = " + RULE_CONFIG_FILE_PATH);
		WEIGHTING_RULE_CONFIG_FILE_PATH = confPath + "weighting_config-rules.xml";
		System.out.println("########## WEIGHTING_RULE_CONFIG_FILE_PATH  = " + WEIGHTING_RULE_CONFIG_FILE_PATH);
		PERSIST_DATAID_WHITELIST_PATH = confPath + "persist-dataid-whitelist.txt";
		System.out.println("########## PERSIST_DATAID_WHITELIST_PATH  = " + PERSIST_DATAID_WHITELIST_PATH);
	}

	public static void enablePushFlag() {
		taskProcessFlag = true;
	}

	public static void disablePushFlag() {
		taskProcessFlag = false;
	}

	public static boolean getPushFlag() {
		return taskProcessFlag;
	}

	public static String getBindAddress() {
		String bindAddress = StringUtils.isBlank(serverIp) ? null : serverIp;

		if (bindToAll)
			bindAddress = "0.0.0.0";
		return bindAddress;
	}

}
