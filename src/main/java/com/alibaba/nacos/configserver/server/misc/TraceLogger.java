/*
 * Spring service that listens for trace-log events and writes each one as a single line to a
 * dedicated trace logger. onEvent passes a TraceLogPrintedEvent's type and fields to traceLogInfo,
 * which checks the field count against the type and joins the type value and the fields with a
 * pipe.
 */
package com.alibaba.nacos.configserver.server.misc;

import com.alibaba.nacos.configserver.server.event.AbstractEventListener;
import com.alibaba.nacos.configserver.server.event.Event;
import com.alibaba.nacos.configserver.server.event.Events;
import com.alibaba.nacos.configserver.server.utils.TraceLogType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * TraceLogger
 * 监听 TraceLogPrintedEvent，按 TraceLogType 的标准格式输出 trace 日志
 */
@Service
public class TraceLogger extends AbstractEventListener {
    private static final String TRACE_LOGGERNAME = "com.taobao.configserver.tlog.trace";
    /**
     * 分隔符
     */
    private static final String MESSAGE_SEPARATOR = "|";

    /**
     * Looked up by a fixed name rather than by class, so logging configuration can send trace
     * lines to their own output.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(TRACE_LOGGERNAME);

    private void traceLogInfo(TraceLogType type, Object[] fields) {
        try {
            if (null == fields ||  null == type) {
                LOGGER.error("trace log fields or type is null");
                return;
            }
            // E.g. a type that expects 3 fields but is given 2 logs an error naming the type and
            // writes no trace line.
            if (fields.length != type.getFieldCount()) {
                LOGGER.error("trace log format error :" + type.getValue());
                return;
            }
            // With type value T and fields a, b, c the line is T|a|b|c; StringUtils.join writes a
            // null element as empty text, so a null second field gives T|a||c.
            LOGGER.info(type.getValue() + MESSAGE_SEPARATOR + StringUtils.join(fields, MESSAGE_SEPARATOR));
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }


    @Override
    public List<Class<? extends Event>> interest() {
        // Only TraceLogPrintedEvent is declared here, yet onEvent still checks the type before
        // casting.
        List<Class<? extends Event>> types = new ArrayList<Class<? extends Event>>();
        types.add(Events.TraceLogPrintedEvent.class);
        return types;
    }

    @Override
    public void onEvent(Event event) {
        if (event instanceof Events.TraceLogPrintedEvent) {
            Events.TraceLogPrintedEvent traceLogPrintedEvent = (Events.TraceLogPrintedEvent)event;
            traceLogInfo(traceLogPrintedEvent.logType, traceLogPrintedEvent.fields);
        }
    }
}
