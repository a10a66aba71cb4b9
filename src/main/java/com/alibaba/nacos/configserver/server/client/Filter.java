/*
 * Decides whether a client registration matches regular expressions on data id, group, client IP
 * and tenant; the IP is taken from the host id through ConfigCommonUtil.getIp before matching. At
 * construction, ClientFilter picks a CommondFilter lambda that leaves out patterns written exactly
 * as the match-all expression, and the four-string accept uses that lambda. The Object accept
 * always tests all four patterns.
 */
package com.alibaba.nacos.configserver.server.client;

import com.alibaba.nacos.configserver.server.utils.ConfigCommonUtil;
import com.taobao.config.server.common.dataobject.PureClientInfo;

import java.util.regex.Pattern;

public interface Filter {

    boolean accept(Object obj);

    public static class ClientFilter implements Filter {

        /**
         * Patterns are skipped by comparing their source text with this string, so an equivalent
         * pattern written differently, such as ".*", is still evaluated.
         */
        private static final String MATCH_ALL = "^.*$";
        final Pattern dataIdPattern;
        final Pattern groupIdPattern;
        final Pattern ipPattern;
        final Pattern tenantPn;
        CommondFilter commond = null;

        public ClientFilter(Pattern dataIdPattern, Pattern groupIdPattern, Pattern ipPattern,
                            Pattern tenantPn) {
            super();
            this.dataIdPattern = dataIdPattern;
            this.groupIdPattern = groupIdPattern;
            this.ipPattern = ipPattern;
            this.tenantPn = tenantPn;
            initCommond();
        }

        // Skips matching against patterns that accept everything
        private void initCommond() {
            if (MATCH_ALL.equals(dataIdPattern.toString())
                    && MATCH_ALL.equals(groupIdPattern.toString())) {
                // For example, data id and group both "^.*$": only IP and tenant are tested. The
                // tenant pattern is never skipped in any branch.
                commond = (dataId, groupId, hostId, tenant) ->
                        (ipPattern.matcher(ConfigCommonUtil.getIp(hostId)).matches()
                                && tenantPn.matcher(tenant).matches());
            } else if (MATCH_ALL.equals(groupIdPattern.toString())
                    && MATCH_ALL.equals(ipPattern.toString())) {
                commond = (dataId, groupId, hostId, tenant) ->
                        (dataIdPattern.matcher(dataId).matches()
                                && tenantPn.matcher(tenant).matches());
            } else if (MATCH_ALL.equals(ipPattern.toString())) {
                // Reaching here means IP is match-all but group is not, because the earlier
                // branches took every case where group and one other pattern were both match-all.
                commond = (dataId, groupId, hostId, tenant) ->
                        (dataIdPattern.matcher(dataId).matches()
                                && groupIdPattern.matcher(groupId).matches()
                                && tenantPn.matcher(tenant).matches());
            } else {
                // This branch also covers a match-all data id with specific group and IP, so that
                // data id pattern is still run.
                commond = (dataId, groupId, hostId, tenant) ->
                        (dataIdPattern.matcher(dataId).matches()
                                && groupIdPattern.matcher(groupId).matches()
                                && ipPattern.matcher(ConfigCommonUtil.getIp(hostId)).matches()
                                && tenantPn.matcher(tenant).matches());
            }
        }

        @Override
        public boolean accept(Object obj) {
            // Any object other than PureClientInfo makes the cast throw. Only the first entry of
            // the client's group list is tested, so an empty list throws.
            PureClientInfo pc = (PureClientInfo) obj;
            return dataIdPattern.matcher(pc.getDataId()).matches()
                    && groupIdPattern.matcher(pc.getGroups().get(0)).matches()
                    && ipPattern.matcher(ConfigCommonUtil.getIp(pc.getHostId())).matches()
                    && tenantPn.matcher(pc.getTenant()).matches();
        }

        /**
         * Unlike accept(Object), this overload uses the lambda chosen at construction and so skips
         * match-all patterns.
         */
        public boolean accept(String dataId, String groupId, String hostId, String tenant) {
            return commond.filter(dataId, groupId, hostId, tenant);
        }

    }

    /**
     * The per-call condition selected once in initCommond, taking plain strings for data id,
     * group, host id and tenant.
     */
    interface CommondFilter {
        boolean filter(String dataId, String groupId, String hostId, String tenant);
    }
}
