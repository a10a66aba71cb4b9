/*
 * Loads server settings from a properties file into the static fields of ConfigSetting and keeps
 * them current while the process runs. The Spring-built constructor resolves the config directory
 * and sets the rule and whitelist file paths first. It then calls readFile, which loads the file
 * once synchronously and schedules the same task to check it again. Each run compares the file's
 * modification time with the last successful load and re-parses only on change. It matches each
 * key to a ConfigSetting field by exact name and converts the text by the field's type.
 */
package com.alibaba.nacos.configserver.server.config;

import com.alibaba.nacos.core.utils.SystemUtils;
import com.taobao.config.common.Revision;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Component
public class ConfigFileParser {
	private static final Logger logger = LoggerFactory.getLogger("com.alibaba.nacos.configserver.server.misc");

	private static final String CONFIG_PATH_KEY = "nacos.config.server.config.path";
	private static final String CONFIG_FILE_NAME = "confsrv.conf";
	// retrieve every 5 seconds
	private static ScheduledExecutorService timer = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			// A daemon thread, so the reload timer does not keep the JVM from exiting.
			thread.setDaemon(true);
			thread.setName("com.taobao.config.server.config.ConfigFileParser.timer");
			return thread;
		}
	});

	@Autowired
	public ConfigFileParser(Environment environment) {
		// The default directory is the conf folder under the Nacos home and ends in a separator,
		// which initRulesAndWhiteList needs because it appends file names directly.
		String defaultConfigPath = SystemUtils.NACOS_HOME + File.separator + "conf" + File.separator;
		String csConfigPath = environment.getProperty(CONFIG_PATH_KEY, defaultConfigPath);
		logger.info("config server file parser with the path " + csConfigPath);
		ConfigSetting.initRulesAndWhiteList(csConfigPath);
		readFile(csConfigPath + File.separator + CONFIG_FILE_NAME);
	}

	public void readFile(String filename) {
		ReloadFileTask reloadFileTask = new ReloadFileTask(filename);

		reloadFileTask.run();

		// The first re-check comes after 1 s, then 5 s after each run finishes; the shared timer
		// has one thread, so each readFile call adds another task run on that same thread.
		timer.scheduleWithFixedDelay(reloadFileTask, 1, 5, TimeUnit.SECONDS);
	}

	private class ReloadFileTask implements Runnable {
		private String fileName;
		/**
		 * Last-modified time of the most recent successful load; it starts at 0.
		 */
		private long modifyTime;

		public ReloadFileTask(String fileName) {
			this.fileName = fileName;
		}

		public void run() {
			FileInputStream fis = null;
			try {
				File file = new File(fileName);

				// File.lastModified returns 0 for a missing file, which equals the initial
				// modifyTime, so a file that never existed is skipped without an error; after a
				// load, an unchanged timestamp skips re-parsing.
				if (this.modifyTime == file.lastModified()) {
					return;
				}

				Properties properties = new Properties();

				// 读取Config文件并解析
				fis = new FileInputStream(file);
				properties.load(fis);

				// The instance is only a target for Field.set; the fields are static, so each set
				// changes the shared ConfigSetting value.
				ConfigSetting config = new ConfigSetting();

				for (Map.Entry<Object, Object> e : properties.entrySet()) {
					String k = (String) e.getKey();
					String v = (String) e.getValue();

					// A key must equal a ConfigSetting field name exactly; unknown keys are logged
					// and skipped.
					Field f = ConfigSetting.CONFIG_SETTING_FIELDS.get(k);
					if (null == f) {
						logger.error("Field name " + k + " is not vaild.");
						continue;
					}

					if (Boolean.TYPE == f.getType()) {
						f.set(config, Boolean.parseBoolean(v));
					} else if (Short.TYPE == f.getType()) {
						f.set(config, Short.parseShort(v));
					} else if (Integer.TYPE == f.getType()) {
						f.set(config, Integer.parseInt(v));
					} else if (Long.TYPE == f.getType()) {
						f.set(config, Long.parseLong(v));
					} else if (String.class == f.getType()) {
						f.set(config, v.trim());
					} else if (Revision.class == f.getType()) {
						// 使用反射实例化对象
						Constructor<Revision> constructor = Revision.class
								.getDeclaredConstructor(new Class[] { long.class });
						constructor.setAccessible(true);
						// Revision's long constructor is called through reflection after
						// setAccessible, so it can be used even if it is not public.
						f.set(config, constructor.newInstance(Long.parseLong(v)));
					} else if (List.class == f.getType()) {
						f.set(config, parseToList(v));
					} else {
						logger.error("Unkown type for field " + k);
					}

					logger.info("Refect set ConfigSetting Variable, key:" + k + " value:" + v + " type:" + f.getType());
				}

				// Stored only after every entry succeeded; a parse error jumps to the catch with
				// earlier fields already changed and modifyTime unchanged, so the next tick
				// retries the whole file.
				this.modifyTime = file.lastModified();

				logger.info("Reload " + CONFIG_FILE_NAME + " file" + properties.toString());

			} catch (Exception e) {
				logger.error("Error when read " + CONFIG_FILE_NAME + " file");
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
					logger.error("Error when close file handle");
				}
			}
		}

		/**
		 * Splits on commas and drops blank items, so " a, ,b " gives [a, b]; an empty value gives
		 * an empty list.
		 */
		private List<String> parseToList(String v) {
			List<String> strList = new ArrayList<String>();
			String[] strArray = v.trim().split(",");
			for (String str : strArray) {
				String strTrim = StringUtils.trimToNull(str);
				if (null != strTrim) {
					strList.add(strTrim);
				}
			}
			return strList;
		}
	}
}
