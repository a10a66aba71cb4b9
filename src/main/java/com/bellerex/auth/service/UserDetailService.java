/*
 * Loads undeleted sys_staff rows into Spring Security user details. Lookup is either by login name
 * alone or by name plus a password. The password is first decoded by the key-pair factory and then
 * hashed with MD5Util so it can be compared in SQL. Both paths pass the rows to mapToUser, which
 * attaches role, department and staff authorities and throws UsernameNotFoundException when no row
 * matched. Each failed password lookup also records a timestamp in Redis for that login name.
 */
package com.bellerex.auth.service;

import com.bellerex.auth.domain.SecurityUser;
import com.bellerex.core.KeyPair.KeyPairFactory;
import com.bellerex.core.logger.LoggerBox;
import com.bellerex.mybatis.ty.service.BaseDao;
import com.bellerex.util.security.MD5Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Service;

@Service("UserDetailService")
public class UserDetailService implements UserDetailsService {
    @Autowired
    private BaseDao baseDao;
    @Autowired
    private KeyPairFactory keyPairFactory;
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    @Override
    public UserDetails loadUserByUsername(String userName) throws UsernameNotFoundException {
        String sql = "select * from sys_staff where loginName=?  and deleted=0";
        List<Map<String, Object>> maps = baseDao.findBySql2Map(true, sql, new Object[]{userName});
        // An empty result is only logged here; the actual failure is the exception thrown by
        // mapToUser.
        if (maps == null || maps.size() < 1) {
            LoggerBox.EXCEPTION_LOGGER.record("用户认证失败，用户名错误");
        }
        return mapToUser(maps);
    }

    public UserDetails loadUser(String username, String password) throws UsernameNotFoundException {
        String plainPassword = keyPairFactory.keyPairDecode(password); // 获取后台真实密码
        String sql = "select * from sys_staff where loginName=? and password=? and deleted=0";
        List<Map<String, Object>> maps = baseDao.findBySql2Map(true, sql, new Object[]{username, MD5Util.getCrypt(plainPassword)});
        if (maps == null || maps.size() < 1) {
            // Each failure appends "yyyy-MM-dd HH:mm:ss," to the string under
            // LOGINERRORCOUNT:<name>, so the number of commas equals the number of failed
            // attempts.
            redisTemplate.opsForValue().append("LOGINERRORCOUNT:" + username, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + ",");
            LoggerBox.EXCEPTION_LOGGER.record("用户认证失败，用户名或密码错误");
        }
        return mapToUser(maps);
    }

    /**
     * When several rows match, only the first is used.
     */
    private UserDetails mapToUser(List<Map<String, Object>> maps) {
        if (maps != null && maps.size() > 0) {
            Map<String, Object> userMap = maps.get(0);
            Collection<GrantedAuthority> authorities = new ArrayList<>();
            // 查找该用户授权角色信息
            String sql = "select roleId from sys_staffrole where staffId=?";
            List<String> roleIds = (List<String>) (List) baseDao.findBySql(sql, new Object[]{userMap.get("id").toString()});
            for (String roleId : roleIds) {
                // Null or blank role ids are dropped; every other id becomes a "ROLE_"-prefixed
                // authority.
                if (roleId != null && !"".equals(roleId)) {
                    authorities.add(new SimpleGrantedAuthority("ROLE_" + roleId));
                }
            }
            // String concatenation turns a null departmentid into "DEPT_null".
            authorities.add(new SimpleGrantedAuthority("DEPT_" + userMap.get("departmentid")));
            authorities.add(new SimpleGrantedAuthority("STAFF_" + userMap.get("id")));
            // Authorities from whatever authentication is already in this thread's security
            // context are merged into the user's own authorities.
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            if (authentication != null) {
                authorities.addAll(authentication.getAuthorities());
            }
            SecurityUser userinfo = new SecurityUser(userMap);
            userinfo.setAuthorities(authorities);
            return userinfo;
        } else {
            LoggerBox.EXCEPTION_LOGGER.record("用户认证失败");
            throw new UsernameNotFoundException("用户认证失败");
        }
    }
}
