package com.alibaba.nacos.core.utils;

import com.alibaba.nacos.config.ConfigConstants;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide settings of a server: standalone mode, the home directory and the cluster members.
 */
public class SystemUtils {

    /**
     * True when started with -Dnacos.standalone=true.
     */
    public static boolean STANDALONE_MODE = Boolean.getBoolean(ConfigConstants.STANDALONE_MODE);

    /**
     * The system property nacos.home, else the directory nacos under the user's home.
     */
    public static String NACOS_HOME = System.getProperty("nacos.home",
        System.getProperty("user.home") + File.separator + "nacos");

    /**
     * The members listed in NACOS_HOME/conf/cluster.conf, one "ip[:port]" a line; blank lines and
     * lines starting with '#' are skipped. A missing file lists no member.
     */
    public static List<String> readClusterConf() throws IOException {
        Path file = Path.of(NACOS_HOME, "conf", "cluster.conf");
        List<String> members = new ArrayList<>();
        if (!Files.exists(file)) {
            return members;
        }
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                members.add(line);
            }
        }
        return members;
    }
}
