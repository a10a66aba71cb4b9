/*
 * Reads grouping rules from the XML file at ConfigSetting.RULE_CONFIG_FILE_PATH and turns each
 * rule element into a GroupingRule. The expected shape is a rules element holding rule elements
 * with id, dataid and type attributes, an ips list of ip values, and a processors list whose named
 * processor elements carry keyed parameter values. readAllRules returns null for an empty,
 * unreadable or blank file, otherwise a list that may be empty.
 */
package com.alibaba.nacos.configserver.server.rule;

import com.alibaba.nacos.configserver.server.config.ConfigSetting;
import com.alibaba.nacos.configserver.server.utils.ConfigCommonUtil;
import com.googlecode.xmlzen.XmlSlicer;
import com.googlecode.xmlzen.XmlSlicerList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupingRulePersister implements RulePersister<GroupingRule> {
    private static final Logger log = LoggerFactory.getLogger(GroupingRulePersister.class);
    private static final String ENCODING= "UTF-8";
    /**
     * The file path is fixed when the persister is built, so changing the setting later has no
     * effect on this instance.
     */
    private final File confFile = new File(ConfigSetting.RULE_CONFIG_FILE_PATH);

    public GroupingRulePersister() {
    }

    @Override
    public List<GroupingRule> readAllRules() {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(confFile);
            // For a file stream, available() is the remaining byte count; an empty file returns
            // null, which reload logs as "Rules is empty."
            final int available = stream.available();
            if (available <= 0) {
                return null;
            }
            final byte[] bytes = new byte[available];
            stream.read(bytes);
            // The whole content is decoded as UTF-8 into one string before any parsing.
            return generateRules(new String(bytes, ENCODING));
        } catch (IOException e) {
            // A missing file also lands here, since FileNotFoundException is an IOException; the
            // error is printed and logged and null is returned, so no exception reaches reload.
            System.out.println("########### [ERROR] config-rules.xml read error, error message :" + e.getMessage());
            log.error(e.toString(), e);
            return null;
        } finally {
            // The finally block closes the stream on every path, including the early return for an
            // empty file.
            if (null != stream){
                try {
                    stream.close();
                } catch (IOException e) {
                    log.error("Exception occured when closing FileOutputStream: ", e);
                }
            }
        }
    }

    @Override
    public void persist() {
        // nothing
    }
    
    /**
     * Each nesting level checks for blank text before descending, so absent elements are skipped
     * rather than failing; a rule element keeps whatever fields it has.
     */
    private List<GroupingRule> generateRules(String xmlContent) {
        if (StringUtils.isBlank(xmlContent)) {
            return null;
        }

        List<GroupingRule> rules = new ArrayList<GroupingRule>();
        XmlSlicer s = XmlSlicer.cut(xmlContent);

        // Narrows the slicer to the content of the rules element; everything outside it is
        // ignored.
        s = s.get("rules");
        if (StringUtils.isNotBlank(s.toString())) {
            // 取得所有规则的xml片段列表
            XmlSlicerList slicers = s.getTags("rule");
            if (ConfigCommonUtil.isNotEmpty(slicers)) {
                for (XmlSlicer slicer : slicers) {
                    String id = slicer.attribute("id");
                    // A blank or missing id is replaced by ConfigCommonUtil.getUUID, keeping
                    // AbstractRule's non-blank rule; such a rule gets a new id on every reload, so
                    // findById cannot reach it across reloads.
                    GroupingRule rule =
                        new GroupingRule(StringUtils.isNotBlank(id) ? id : ConfigCommonUtil
                            .getUUID());

                    String dataid = slicer.attribute("dataid");
                    // Set only when present, so dataIdRegx stays null otherwise; matchRules checks
                    // the blank pattern before touching the regex.
                    if (StringUtils.isNotBlank(dataid)) {
                        rule.setDataIdPattern(dataid);
                    }

                    String type = slicer.attribute("type");
                    if (StringUtils.isNotBlank(type)) {
                        // A blank type leaves type null, which matchRules treats as matching any
                        // type.
                        rule.setType(type);
                    }

                    // 解析ips内容
                    XmlSlicer ipsSlicer = slicer.get("ips");
                    if (StringUtils.isNotBlank(ipsSlicer.toString())) {
                        XmlSlicerList ips = ipsSlicer.getTags("ip");
                        if (ConfigCommonUtil.isNotEmpty(ips)) {
                            for (XmlSlicer ipSlicer : ips) {
                                String value = ipSlicer.value();
                                if (StringUtils.isNotBlank(value)) {
                                    // addIpPattern cuts at the last ':', so "10.1.*:12200" is
                                    // stored and compiled as "10.1.*".
                                    rule.addIpPattern(value);
                                }
                            }
                        }
                    }

                    // 解析规则动作processor内容
                    XmlSlicer processorsSlicer = slicer.get("processors");
                    if (StringUtils.isNotBlank(processorsSlicer.toString())) {
                        XmlSlicerList processors =
                            processorsSlicer.getTags("processor");
                        if (ConfigCommonUtil.isNotEmpty(processors)) {
                            for (XmlSlicer processor : processors) {
                                String name = processor.attribute("name");
                                // A processor without a name attribute is dropped together with
                                // all its parameters.
                                if (StringUtils.isNotBlank(name)) {
                                    ProcessorConfig processorConfig = new ProcessorConfig(name);

                                    XmlSlicer parametersSlicer = processor.get("parameters");
                                    if (StringUtils.isNotBlank(parametersSlicer.toString())) {
                                        XmlSlicerList parameters = parametersSlicer.getTags("parameter");
                                        if (ConfigCommonUtil.isNotEmpty(parameters)) {
                                            for (XmlSlicer parameterSlicer : parameters) {
                                                String key = parameterSlicer.attribute("key");
                                                String value = parameterSlicer.value();
                                                // A parameter is kept only when both its key
                                                // attribute and its text value are non-blank.
                                                if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
                                                    processorConfig.addParameter(key, value);
                                                }
                                            }
                                        }
                                    }

                                    // A named processor is added even when it has no parameters.
                                    rule.addProcessorConfig(processorConfig);
                                }
                            }
                        }
                    }
                    // Rules are added with no check like addRule's, so a loaded rule may lack
                    // type, dataId or IPs and then acts as a wildcard for the missing check.
                    rules.add(rule);
                }
            }
        }
        return rules;
    }
}
