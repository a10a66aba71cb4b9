/*
 * Tests UserDetailService against the database and Redis of the AuthHost context. Before each
 * test, two staff rows are rewritten with MD5Util-hashed passwords and a department: one live,
 * with two role links, and one marked deleted. The login-failure counter in Redis is cleared as
 * well. Passwords are sent RSA-encrypted with the context's public key and Base64-encoded. They go
 * both through a DaoAuthenticationProvider, whose encoder decodes them via KeyPairFactory, and
 * straight into loadUser.
 */
package com.bellerex.auth.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bellerex.core.KeyPair.KeyPairFactory;
import com.bellerex.util.security.MD5Util;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.DaoAuthenticationProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(AuthHost.class)
class UserDetailServiceTest {
    @Autowired
    UserDetailService userDetailService;
    @Autowired
    KeyPairFactory keyPairFactory;
    @Autowired
    KeyPair keyPair;
    @Autowired
    DataSource dataSource;
    @Autowired
    RedisTemplate<String, Object> redisTemplate;

    @BeforeEach
    void staff() {
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // Role links are deleted before the staff rows they name; deleting and reinserting gives
        // the same rows on every run.
        jdbc.update("delete from sys_staffrole where staffId in ('s1', 's2')");
        jdbc.update("delete from sys_staff where id in ('s1', 's2')");
        // deleted 0 marks the live account; the second row, with deleted 1, must be treated as not
        // found.
        jdbc.update("insert into sys_staff (id, loginName, password, deleted, departmentid) values (?, ?, ?, ?, ?)",
                "s1", "alice", MD5Util.getCrypt("secret"), 0, "d7");
        jdbc.update("insert into sys_staff (id, loginName, password, deleted, departmentid) values (?, ?, ?, ?, ?)",
                "s2", "bob", MD5Util.getCrypt("secret"), 1, "d7");
        // Two role links for the live row, which show up as ROLE_r1 and ROLE_r2 below; the deleted
        // row has none.
        jdbc.update("insert into sys_staffrole (staffId, roleId) values ('s1', 'r1'), ('s1', 'r2')");
        // Removes the failure counter so the counter checks start from nothing.
        redisTemplate.delete("LOGINERRORCOUNT:alice");
    }

    String encrypt(String text) throws Exception {
        // PKCS#1 v1.5 padding is randomised, so the same text encrypts differently on each call;
        // Base64 lets the result travel as a password string.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.getPublic());
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void signsInThroughDaoAuthenticationProviderWithRolesDepartmentAndStaffId() throws Exception {
        DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
        provider.setUserDetailsService(userDetailService);
        // encode hashes with MD5Util, as the stored rows were; matches first decodes the RSA text
        // with keyPairFactory and then compares hashes, so the provider accepts the password in
        // its encrypted form.
        provider.setPasswordEncoder(new PasswordEncoder() {
            public String encode(CharSequence raw) {
                return MD5Util.getCrypt(raw.toString());
            }

            public boolean matches(CharSequence encrypted, String stored) {
                return encode(keyPairFactory.keyPairDecode(encrypted.toString())).equals(stored);
            }
        });
        // The provider loads the user by name, then checks the encrypted credential through the
        // encoder above.
        Authentication auth = provider.authenticate(new UsernamePasswordAuthenticationToken("alice", encrypt("secret")));
        // Four authorities: one per role, the department with a DEPT_ prefix and the staff id with
        // a STAFF_ prefix.
        assertThat(AuthorityUtils.authorityListToSet(auth.getAuthorities()))
                .containsExactlyInAnyOrder("ROLE_r1", "ROLE_r2", "DEPT_d7", "STAFF_s1");
        assertThat(((UserDetails) auth.getPrincipal()).getUsername()).isEqualTo("alice");
    }

    @Test
    void unknownOrDeletedStaffIsNotFound() {
        assertThrows(UsernameNotFoundException.class, () -> userDetailService.loadUserByUsername("nobody"));
        // The deleted row is reported as not found, the same as an unknown login name.
        assertThrows(UsernameNotFoundException.class, () -> userDetailService.loadUserByUsername("bob"));
    }

    @Test
    void loadUserChecksTheDecodedPasswordAndCountsFailures() throws Exception {
        // The right password gives the same four authorities and leaves no failure counter behind.
        assertThat(userDetailService.loadUser("alice", encrypt("secret")).getAuthorities()).hasSize(4);
        assertThat(redisTemplate.hasKey("LOGINERRORCOUNT:alice")).isFalse();

        assertThrows(UsernameNotFoundException.class, () -> userDetailService.loadUser("alice", encrypt("wrong")));
        // The check is case-sensitive: a different capitalisation fails like any wrong password.
        assertThrows(UsernameNotFoundException.class, () -> userDetailService.loadUser("alice", encrypt("Secret")));
        // Each failure appends a yyyy-MM-dd HH:mm:ss timestamp and a comma, so two failures leave
        // exactly two such entries.
        assertThat((String) redisTemplate.opsForValue().get("LOGINERRORCOUNT:alice"))
                .matches("(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,){2}");
    }
}
