/*
 * Decides per client address whether a request should be refused for arriving too fast, keeping
 * all state in static maps. check first refuses an address inside a two-minute ban. It then counts
 * requests that follow the previous one within a second and resets the count after a gap of over
 * two seconds. Once the count passes 500, each further request is refused and raises a per-address
 * tally that is never lowered; when the tally passes 5, the address is banned for two minutes. The
 * plain HashMaps gain an entry for each new address, and only expired bans are removed.
 */
package com.alibaba.nacos.configserver.server.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.impl.nio.NHttpConnectionBase;
import org.apache.http.protocol.HttpContext;

/**
 * 流控控制器
 * <pre>
 * 根据客户端 ip的请求情况进行流控过滤。
 * 具体规则如下：
 *  当客户端请求次数超过阈值，则会进入流控统计。
 *  如果超过阈值的次数累计过多，则加入 流控队列，两分钟内拒绝对该IP的服务。
 * </pre>
 *
 */
public class FlowLimit {

    static Map<String, VisitHistory> visitHistoryMap = new HashMap<String, VisitHistory>();
    static Map<String, Waiting> limitedTime = new HashMap<String, Waiting>();
    static Map<String, Integer> addup = new HashMap<String, Integer>();

    static long visitLimitCount = 500;  // 阈值
    static long MIN_BLANK_TIME = 1 * 1000;
    static long MAX_BLANK_TIME = 2 * 1000;
    static int DEFAULT_ADD_UP = 0;
    static int INCREMENT_FACTOR_ADD_UP = 1;
    static int MAX_ADD_UP = 5;
    static long TWO_MIN = TimeUnit.MINUTES.toMillis(2);

    public static boolean check(HttpContext context) {
        String remoteAddress = ((NHttpConnectionBase) context.getAttribute("http.connection")).getRemoteAddress().getHostAddress();

        long now = System.currentTimeMillis();
        // 判断是否已经进入流控名单。并处于流控期
        if (checkWaiting(now, remoteAddress)) return true;
        VisitHistory history = getVisitHistory(now, remoteAddress);
        long blankTime = now - history.getVisitTime();
        // Gaps between 1 and 2 seconds neither count nor reset. Example: requests at 0, 400 and
        // 900 ms give a count of 3, since the first request's gap is zero; a request at 3500 ms
        // clears the count to 0.
        if (blankTime < MIN_BLANK_TIME) {
            history.increaseVisitCount();
        }
        if (blankTime > MAX_BLANK_TIME) {
            history.clear();
        }
        history.setVisitTime(now);
        // Refused requests still update visitTime, so a client that keeps sending fast keeps its
        // count above the limit. With MAX_ADD_UP at 5, the sixth request refused past the limit
        // raises the tally to 6 and starts the ban.
        if (history.getVisitCount() > visitLimitCount) {
            Integer addUpCount = addup.get(remoteAddress);
            addUpCount = addUpCount == null ? DEFAULT_ADD_UP : addUpCount;
            addup.put(remoteAddress, addUpCount + INCREMENT_FACTOR_ADD_UP);
            if ((addUpCount + INCREMENT_FACTOR_ADD_UP) > MAX_ADD_UP) {
                Waiting waiting = new Waiting();
                waiting.setLimited(true);
                waiting.setWaitStartTime(now);
                limitedTime.put(remoteAddress, waiting);
            }
            return true;
        }
        return false;
    }


    private static boolean checkWaiting(long now, String remoteAddress) {
        Waiting waiting = limitedTime.get(remoteAddress);
        if (null != waiting) {
            // Entries created here always have limited set, so they end only by time; an expired
            // entry is removed and the request goes on to normal counting.
            if (waiting.isLimited() && (now - waiting.waitStartTime < TWO_MIN)) {
                return true;
            } else {
                limitedTime.remove(remoteAddress);
            }
        }
        return false;
    }

    private static VisitHistory getVisitHistory(long now, String remoteAddress) {
        // A new address starts with visitTime set to now, so its first request counts as a zero
        // gap.
        if (visitHistoryMap.get(remoteAddress) == null) {
            VisitHistory visit = new VisitHistory();
            visit.setVisitTime(now);
            visitHistoryMap.put(remoteAddress, visit);
        }
        return visitHistoryMap.get(remoteAddress);
    }

    private static class Waiting {
        Long waitStartTime = 0L;
        boolean limited = false;

        public Long getWaitStartTime() {
            return waitStartTime;
        }

        public void setWaitStartTime(Long waitStartTime) {
            this.waitStartTime = waitStartTime;
        }

        public boolean isLimited() {
            return limited;
        }

        public void setLimited(boolean limited) {
            this.limited = limited;
        }

    }

    private static class VisitHistory {

        String address;
        Long visitTime = 0L;
        Long visitCount = 0L;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Long getVisitTime() {
            return visitTime;
        }

        public void setVisitTime(Long visitTime) {
            this.visitTime = visitTime;
        }

        public Long getVisitCount() {
            return visitCount;
        }

        public void setVisitCount(Long visitCount) {
            this.visitCount = visitCount;
        }


        public void increaseVisitCount() {
            visitCount++;
        }

        /**
         * visitTime is reset too, but check overwrites it with the current time right after.
         */
        public void clear() {
            visitTime = 0L;
            visitCount = 0L;
        }

    }

}
