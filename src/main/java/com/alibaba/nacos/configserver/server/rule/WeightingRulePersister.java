/*
 * Stores weighting rules as an XML file made of rules, rule, publishers and subscribers elements,
 * reads it back into WeightingRule objects, and writes it back out. Reading parses the whole file
 * in one pass. Writing is asynchronous: persist only signals the spinner, and a background loop on
 * the config server thread pool later calls writeAll. writeAll takes the manager's rule list as it
 * stands at that moment, writes it to a .tmp file beside the config file, copies the current file
 * into the junk folder as a timestamped backup, and then moves the .tmp file over the config file.
 */
package com.alibaba.nacos.configserver.server.rule;

import com.alibaba.nacos.configserver.server.misc.AbstractSpinner;
import com.alibaba.nacos.configserver.server.utils.ConfigCommonUtil;
import com.alibaba.nacos.configserver.server.utils.ConfigServerPattern;
import com.googlecode.xmlzen.XmlBuilder;
import com.googlecode.xmlzen.XmlSlicer;
import com.googlecode.xmlzen.XmlSlicerList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 权重规则持久化类，现在采用配置文件的模式。
 */
public class WeightingRulePersister implements RulePersister<WeightingRule> {

    private static final Logger log = LoggerFactory.getLogger(WeightingRulePersister.class);
    private static final String ENCODING = "UTF-8";
    /**
     * Backup names have one-second resolution, for example temp.yyyyMMddHHmmss. A write in the
     * same second as an earlier one overwrites that backup.
     */
    private static final SimpleDateFormat SDF_BAK_REVISION = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final String JUNK_WEIGHT_RULE_FOLDER = "data" + File.separator + "junkWeightRule" + File.separator;

    private File confFile;
    /**
     * Sits in the same directory as the config file, which lets Files.move with ATOMIC_MOVE
     * replace it within one file system.
     */
    private File tmpConfFile;
    private final WeightingRuleManager weightingRuleMgr;
    private final AbstractSpinner spinner;

    public WeightingRulePersister(WeightingRuleManager manager, String weightRuleConfigFilePath) throws IOException {
        weightingRuleMgr = manager;
        // A missing config file is created empty, together with its parent directories; an empty
        // file then reads back as no rules.
        confFile = new File(weightRuleConfigFilePath);
        if (!confFile.exists()) {
            confFile.getParentFile().mkdirs();
            confFile.createNewFile();
        }
        if (!new File(JUNK_WEIGHT_RULE_FOLDER).exists()) {
            // mkdir creates only the last directory level, unlike the mkdirs call used for the
            // config file.
            new File(JUNK_WEIGHT_RULE_FOLDER).mkdir();
        }
        tmpConfFile = new File(confFile.getAbsolutePath() + ".tmp");
        // One spinner run is one full write of the manager's rules.
        spinner = new AbstractSpinner("WeightingRulePersister") {

            @Override
            public void process() {
                writeAll();
            }
        };

        // The loop sleeps for the spinner's wait time while it cannot run, and otherwise writes
        // and marks the run finished. Other exceptions are logged and the loop keeps going; only
        // an interrupt ends it.
        ConfigCommonUtil.getConfigServerTP().execute(() -> {
            // getClass() inside the lambda belongs to the enclosing persister, so the thread takes
            // the name WeightingRulePersister.
            Thread.currentThread().setName(getClass().getSimpleName());
            while (true) {
                try {

                    if (!spinner.canRun()) {
                        Thread.sleep(spinner.getWaitTime());
                    } else {
                        spinner.process();
                        spinner.finishRun();
                    }
                } catch (InterruptedException ire) {
                    log.warn("########## Thread exit [" + Thread.currentThread().getName() + "].");
                    break;
                } catch (Exception e) {
                    log.error("Error occurs during spin processing", e);
                }
            }
        });
    }

    /**
     * 读取权重规则信息
     *
     * @return 所有的权重规则
     */
    @Override
    public List<WeightingRule> readAllRules() {

        // available() serves as the file size: an empty file gives an empty list, and otherwise
        // the bytes are read into one buffer and decoded as UTF-8. Any failure, including a parse
        // error from generateRules, comes out as an IllegalArgumentException.
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(confFile);
            int available = stream.available();
            if (available <= 0) {
                return Collections.emptyList();
            }
            byte[] bytes = new byte[available];
            stream.read(bytes);
            return generateRules(new String(bytes, ENCODING));
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } finally {
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException e) {
                    log.error("Exception occured when closing FileOutputStream: ", e);
                }
            }
        }
    }

    /**
     * 权重规则每次修改后整体回写
     */
    protected synchronized void writeAll() {
        // Synchronized, so two writes never share the .tmp file at the same time.
        FileOutputStream fos = null;

        final String content = generateXmlContent(weightingRuleMgr.getAllRules());
        if (StringUtils.isBlank(content)) {
            return;
        }

        //文件写入数据
        try {
            // A failure while opening or writing the .tmp file returns before the swap, so the
            // config file and the backups stay as they were.
            fos = new FileOutputStream(tmpConfFile);
            fos.write(content.getBytes(ENCODING));
            fos.flush();
        } catch (FileNotFoundException e) {
            log.error("[Weighting AbstractRule]", e);
            return;
        } catch (IOException e) {
            log.error("[Weighting AbstractRule]", e);
            return;
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    log.error("Exception occured when closing FileOutputStream: ", e);
                }
            }
        }

        // 文件替换
        try {
            // The current file is copied to the junk folder as a timestamped backup first. If that
            // copy fails, the .tmp file is not swapped in; the swap itself is one atomic move.
            FileUtils.copyFile(confFile,
                    new File(JUNK_WEIGHT_RULE_FOLDER + "temp." + SDF_BAK_REVISION.format(new Date())));
            Files.move(tmpConfFile.toPath(), confFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            log.error("[Weighting AbstractRule]", e);
        }
    }

    /**
     * 异步持久化
     */
    @Override
    public void persist() {
        // Returns at once; how many writes follow several calls depends on AbstractSpinner, and
        // each write uses whatever rules the manager holds at that time.
        spinner.runOnce();
    }



    /**
     * 根据配置的文件信息，生成权重规则. </br>
     * 注意：规则对象创建失败时捕捉异常，记录日志，继续加载其他规则
     *
     * @param xmlContent 保存权重规则信息的配置文件内容
     * @return 经过配置文件信息生成的权重规则
     */
    protected static List<WeightingRule> generateRules(String xmlContent) {
        final List<WeightingRule> weightingRules = new ArrayList<WeightingRule>();

        // Blank content, or content with no rules element (checked below), yields an empty list.
        if (StringUtils.isNotBlank(xmlContent)) {
            // 第一层，rules标签
            XmlSlicer slicer = XmlSlicer.cut(xmlContent);

            slicer = slicer.get("rules");

            if (null == slicer.toString()) {
                return weightingRules;
            }

            // 第二层，rule标签
            XmlSlicerList slicers = slicer.getTags("rule");

            if (slicers != null) {
                for (XmlSlicer xs : slicers) {
                    if (null == xs) {
                        continue;
                    }

                    // Both attributes are required and trimmed. A missing one throws here, outside
                    // the try further down, so it ends the whole parse rather than skipping this
                    // rule; the pattern readers and parseInt below behave the same way.
                    String id = readAttributeByTag(xs, "rule", "id");
                    String expire = readAttributeByTag(xs, "rule", "expire");


                    // 第三层，publishers标签
                    XmlSlicer publishers = xs.get("publishers");

                    // 第四层，dataId标签和ip标签
                    final ConfigServerPattern dataIdPattern = new ConfigServerPattern(readPubDataIdInclude(publishers),
                            readPubDataIdExclude(publishers));

                    final ConfigServerPattern pubIpPattern = new ConfigServerPattern(readPubIPInclude(xs.get("publishers")),
                            readPubIPExclude(xs.get("publishers")));

                    // 第三层，subscribers标签，可有多条
                    XmlSlicerList subscribers = xs.getTags("subscribers");
                    // Each subscribers element becomes one pattern mapped to its integer multiply
                    // attribute, so multiply="3" gives 3, and a non-numeric value throws
                    // NumberFormatException.
                    Map<ConfigServerPattern, Integer> subscriberPattern = new HashMap<ConfigServerPattern, Integer>(16);
                    for (XmlSlicer subscriber : subscribers) {
                        subscriberPattern.put(
                                new ConfigServerPattern(readSubIpInclude(subscriber), readSubIpExclude(subscriber)),
                                Integer.parseInt(readAttributeByTag(subscriber, "subscribers", "multiply")));
                    }


                    // Only a failure in the WeightingRule constructor is caught here; that rule is
                    // logged and skipped, and the remaining rules still load.
                    try {
                        WeightingRule weightingRule = new WeightingRule(id, expire, pubIpPattern, dataIdPattern, subscriberPattern);
                        weightingRules.add(weightingRule);

                    } catch (Exception e) {
                        log.error("[init weightingRule]" + e.getMessage());

                    }


                }
            }

        }
        return weightingRules;
    }

    /**
     * 根据现有的权重规则生成配置文件内容，规则id缺失时重新生成
     *
     * @return 配置文件的xml内容
     */
    public static String generateXmlContent(List<WeightingRule> rules) {

        // A null or empty list still produces a document holding just the empty rules element.
        XmlBuilder builder = XmlBuilder.newXml(WeightingRulePersister.ENCODING, true);

        // 第一层，rules标签
        builder.openTag("rules");
        if (rules == null || rules.isEmpty()) {
            builder.closeTag();
            return builder.toString(true);
        }

        for (WeightingRule rule : rules) {
            builder.openTag("rule");

            String id = rule.getId();
            String expireTime = rule.getExpireTime();

            // id缺失，重新生成
            if (StringUtils.isBlank(id)) {
                // The generated id goes only into the written XML; the rule object keeps its blank
                // id, so each write gives it a new id until the file is loaded again.
                id = ConfigCommonUtil.getUUID();
            }

            builder.withAttribute("id", id);
            builder.withAttribute("expire", expireTime);

            // 第二层，publishers标签
            writePublishersTag(builder, rule);

            // 第二层，subscribers标签
            writeSubscribersTag(builder, rule);
            builder.closeTag();
        }

        builder.closeTag();

        return builder.toString(true);
    }

    /**
     * 读取某个标签tag下的某个属性attribute。没有取到这个值的话将抛出异常。提供tag名主要用于异常信息记录
     */
    private static String readAttributeByTag(XmlSlicer slicer, String tagName, String attributeName) {

        // A missing or empty element throws; the tag name serves only to build the error message.
        if (null == slicer || StringUtils.isBlank(slicer.toString())) {
            throw new IllegalArgumentException(tagName + " tag is necessary.");
        }

        // Whitespace-only values count as missing, and the value that is returned is trimmed.
        final String attribute = slicer.attribute(attributeName);
        if (StringUtils.isBlank(attribute)) {
            throw new IllegalArgumentException(attributeName + " attribute is not allow empty.");
        }

        return StringUtils.trim(attribute);
    }

    /**
     * 检测某个tag内部是否有内容，而不是比如&lt;tag/&gt;的样子
     */
    private static XmlSlicer checkXmlTagIsNull(XmlSlicer slicer, String tagName) {
        // Rejects a missing element and a blank one such as an empty tag, so the readers below
        // require both the dataId and the ip elements.
        if (null == slicer || StringUtils.isBlank(slicer.toString())) {
            throw new IllegalArgumentException(tagName + " is null but the tag is necessary.");
        }
        return slicer;
    }


    public static List<String> readPubDataIdInclude(XmlSlicer slicer) {
        // The dataId element is required, but it may have no include or exclude children, which
        // gives an empty list.
        return getValuesFromXmlSlicer(checkXmlTagIsNull(slicer.get("dataId"), "publishers dataId").getTags("include"));
    }

    public static List<String> readPubDataIdExclude(XmlSlicer slicer) {
        return getValuesFromXmlSlicer(checkXmlTagIsNull(slicer.get("dataId"), "publishers dataId").getTags("exclude"));
    }

    public static List<String> readPubIPInclude(XmlSlicer slicer) {
        return getValuesFromXmlSlicer(checkXmlTagIsNull(slicer.get("ip"), "publishers ip").getTags("include"));
    }

    public static List<String> readPubIPExclude(XmlSlicer slicer) {
        return getValuesFromXmlSlicer(checkXmlTagIsNull(slicer.get("ip"), "publishers ip").getTags("exclude"));
    }

    public static List<String> readSubIpInclude(XmlSlicer slicer) {
        return getValuesFromXmlSlicer(checkXmlTagIsNull(slicer.get("ip"), "subscirvers ip").getTags("include"));
    }

    public static List<String> readSubIpExclude(XmlSlicer slicer) {
        return getValuesFromXmlSlicer(checkXmlTagIsNull(slicer.get("ip"), "subscirvers ip").getTags("exclude"));
    }

    private static void writeSubscribersTag(XmlBuilder builder, WeightingRule r) {
        // Writes one subscribers element per map entry, with the entry's integer as the multiply
        // attribute and the pattern's include and exclude strings as the ip children.
        for (Map.Entry<ConfigServerPattern, Integer> entry : r.getSubscriberPattern().entrySet()) {
            builder.openTag("subscribers");
            builder.withAttribute("multiply", entry.getValue());
            writeSubIpTags(builder, entry.getKey().getIncludeStr(), entry.getKey().getExcludeStr());
            builder.closeTag();
        }
    }

    /**
     * 生成publishers标签，包含dataId和ip标签
     */
    private static void writePublishersTag(XmlBuilder builder, WeightingRule r) {
        builder.openTag("publishers");

        // 第三层，dataId标签：写dataId内容
        writeDataIdTag(builder, r);

        // 第三层，ip标签
        writePubIPTag(builder, r);

        builder.closeTag();
    }

    /**
     * 生成subscribers内部的ip标签数据
     */
    private static void writeSubIpTags(XmlBuilder builder, List<String> includes, List<String> excludes) {
        builder.openTag("ip");
        writeTagValues(builder, "include", includes);
        writeTagValues(builder, "exclude", excludes);
        builder.closeTag();
    }

    /**
     * 写dataId内容
     */
    private static void writeDataIdTag(XmlBuilder builder, WeightingRule r) {
        builder.openTag("dataId");
        writeTagValues(builder, "include", r.getDataIdInclude());
        writeTagValues(builder, "exclude", r.getDataIdExclude());
        builder.closeTag();
    }

    /**
     * 写publishers内的ip内容
     */
    private static void writePubIPTag(XmlBuilder builder, WeightingRule r) {
        builder.openTag("ip");
        writeTagValues(builder, "include", r.getPubIpInclude());
        writeTagValues(builder, "exclude", r.getPubIpExclude());
        builder.closeTag();
    }

    /**
     * 写include或exclude标签
     */
    private static void writeTagValues(XmlBuilder builder, String tagName, List<String> values) {

        // A null list and an empty list both write nothing; otherwise each value gets its own
        // element, so ["a","b"] becomes two include elements.
        if (values == null) {
            return;
        }

        for (String value : values) {
            builder.openTag(tagName);
            builder.withValue(value);
            builder.closeTag();
        }
    }

    private static List<String> getValuesFromXmlSlicer(XmlSlicerList slicer) {
        final ArrayList<String> list = new ArrayList<String>();
        if (null != slicer) {
            String value;
            for (XmlSlicer xs : slicer) {
                // Values are trimmed, and blanks and repeats are dropped while first-seen order is
                // kept, so " a ", "a" and "" give ["a"]; a null list gives an empty list.
                value = StringUtils.trim(xs.value());
                if (StringUtils.isNotBlank(value) && !list.contains(value)) {
                    list.add(value);
                }
            }
        }
        return list;
    }

}
