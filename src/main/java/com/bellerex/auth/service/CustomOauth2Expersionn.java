/*
 * Decides whether an authenticated request may reach a URL by combining route data cached in Redis
 * with claims read from the bearer JWT. The constructor takes the Redis template and Environment
 * from the Spring context and loads the ignore list. isPass resolves the request to a cached menu
 * entry through getRealPath and builds a "[METHOD]/url" key from it. It then checks, in order, the
 * ignore list, the client and user blacklists, the configured admin id, role intersection and
 * per-user exclusions. Any exception raised during the check is logged and ends in denial.
 */
package com.bellerex.auth.service;

import cn.hutool.core.convert.Convert;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bellerex.core.logger.LoggerBox;
import com.bellerex.core.util.SpringContextHolder;
import com.bellerex.util.lang.StringUtil;
import com.nimbusds.jose.JWSObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.env.Environment;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;
import org.springframework.util.AntPathMatcher;

public class CustomOauth2Expersionn {
    /**
     * Entries use the same "[METHOD]/path" form that isPass builds, and are compared by exact
     * string equality.
     */
    private List<String> permitAll;
    private RedisTemplate<String, Object> redisTemplate;
    private Environment environment;
    private String appname;
    private final static AntPathMatcher antPathMatcher= new AntPathMatcher();
    /**
     * Collaborators come from the Spring context, so an instance can only be built once the
     * context is running. The application name is the Redis key that holds the cached menu list.
     */
    public CustomOauth2Expersionn(Authentication authentication) {
        redisTemplate = SpringContextHolder.getBean(RedisTemplate.class);
        environment = SpringContextHolder.getBean(Environment.class);
        appname = environment.getProperty("spring.application.name");
        permitAll = environment.getProperty("customSecurity.ignore.urls", List.class);
        // Adds the permission-tree GET route to the configured entries.
        permitAll.add("[GET]/mbap-pp/rest/system/menu/permission/permissionTree");
    }

    public JSONObject getRealPath(HttpServletRequest request) {
        String requestUri = request.getRequestURI();
        // The menu list is stored as a JSON string and is read and parsed again on every call.
        JSONArray menus = (JSONArray) JSONArray.parse((String) redisTemplate.opsForValue().get(appname));
        for (int i = 0; i < menus.size(); i++) {
            JSONObject menu = (JSONObject) menus.get(i);
            String urlPattern = menu.get("url").toString();
            if (StringUtil.isNotEmpty(urlPattern)) {
                if (requestUri.equals(urlPattern)) {
                    return menu;
                }
                if (antPathMatcher.match(urlPattern, requestUri)) {
                    return menu;
                }
            }
        }
        // With no match, a synthetic entry carrying the raw URI and the upper-cased HTTP method is
        // returned, so isPass always finds url and type.
        JSONObject menu = new JSONObject();
        menu.put("url", requestUri);
        menu.put("type", request.getMethod().toUpperCase());
        return menu;
    }

    /**
     * Returns true only when one of the checks below allows it. Any other authentication type, and
     * any thrown exception, falls through to false.
     */
    public boolean isPass(Authentication authentication, HttpServletRequest request) {
        try {
            JSONObject path = this.getRealPath(request);
            String httpPath = "[" + path.get("type").toString().toUpperCase() + "]" + path.get("url").toString();
            if (authentication instanceof OAuth2Authentication) {
                // 1.首先判断是否配置了tocken不认证
                if (this.permitAll(httpPath)) {
                    return true;
                }
                // 2.获取当前请求的资源(URL)配置了哪些权限（可以访问当前URL的用户的所拥有的角色）
                Object urlRoles = redisTemplate.opsForHash().get("AUTH:RESOURCE_OWNERS_MAP", httpPath);
                // Each role id listed for the resource becomes an "OWNER_"-prefixed authority, so
                // token authorities must carry the same prefix to match.
                List<String> roles = Convert.toList(String.class, urlRoles);
                List<SimpleGrantedAuthority> managerAuthorities = roles.stream()
                        .map(id -> new SimpleGrantedAuthority("OWNER_" + id)).collect(Collectors.toList());
                // 3.获取解析jwt中的JSON对象
                OAuth2AuthenticationDetails details = (OAuth2AuthenticationDetails) ((OAuth2Authentication) authentication).getDetails();
                // The raw token value is parsed again here to read the client_id, id and user_name
                // claims straight from the JWT payload.
                JWSObject jwsObject = JWSObject.parse(details.getTokenValue());
                org.json.JSONObject userInfo = new org.json.JSONObject(jwsObject.getPayload().toString());
                // 客户端或用户在黑名单中则拒绝
                boolean blacklisted = redisTemplate.opsForValue().get("AUTH:BLACKLIST:client:" + userInfo.getString("client_id")) != null;
                if (!blacklisted && (String) authentication.getPrincipal() != null && userInfo.has("id")) {
                    blacklisted = redisTemplate.opsForValue().get("AUTH:BLACKLIST:staffid:" + userInfo.getString("id")) != null;
                }
                if (blacklisted) {
                    return false;
                }
                // The configured admin id skips the role and exclusion checks but still goes
                // through the blacklist checks above.
                if (userInfo.has("id") && userInfo.getString("id").equals(environment.getProperty("customSecurity.admin.id"))) {
                    return true;
                }
                // 4.通过用户的角色和资源（URL）所需要的角色比较，取交集，如果结果不为空说明通过认证
                Collection<GrantedAuthority> authoritiesMine = new ArrayList<>();
                if (authentication.getAuthorities() != null) {
                    authoritiesMine = (Collection<GrantedAuthority>) authentication.getAuthorities();
                }
                // Passes if any role required by the resource is among the token's authorities. A
                // resource with no roles yields an empty list, so the request is denied.
                boolean isAuth = managerAuthorities.stream().anyMatch(authoritiesMine::contains);
                if (isAuth) {
                    if (userInfo.has("user_name")) {
                        // 5.根据用户名获取被排除的资源列表,没有？则直接通过true;若有，则取不包含当前资源结果（false）
                        Object urlUsers = redisTemplate.opsForHash().get("AUTH:RESOURCE_EXCLUDE_MAP", userInfo.getString("user_name"));
                        List<String> excludeUsers = Convert.toList(String.class, urlUsers);
                        if (excludeUsers.isEmpty() || !excludeUsers.contains(httpPath)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LoggerBox.EXCEPTION_LOGGER.record("oauth2 过滤权限异常", e);
        }
        return false;
    }

    /**
     * 判断是否配置类tocken不认证
     *
     * @param url 带请求方式前缀的资源路径
     * @return 是否在免认证列表中
     */
    private boolean permitAll(String url) {
        // Exact-match search, so patterns in the ignore list are not expanded.
        Optional<String> result = permitAll.stream().filter(item -> {
            if (item.equals(url)) {
                return true;
            }
            return false;
        }).findFirst();
        if (result.isPresent()) {
            return true;
        }
        return false;
    }
}
