/*
 * Tests the path check in CustomOauth2Expersionn against Redis through the AuthHost context. A
 * request passes when an OWNER_ authority matches an owner id listed for its method and path, or
 * when the path is on the permit list. Blacklisted client or staff ids and paths excluded for the
 * user are refused. Each test resets the Redis keys and stores a resource list plus the owners of
 * the orders pattern, then builds an OAuth2Authentication whose details carry a signed JWT with
 * client id, staff id and user name.
 */
package com.bellerex.auth.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.MACSigner;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

@SpringJUnitConfig(AuthHost.class)
class CustomOauth2ExpersionnTest {
    /**
     * A resource key is the HTTP method in brackets followed by a path pattern, so GET
     * /api/orders/7 falls under this key.
     */
    static final String ORDERS = "[GET]/api/orders/**";

    @Autowired
    RedisTemplate<String, Object> redisTemplate;

    /**
     * Read when the token is built, so a test can change it before calling authentication() to act
     * as a different staff id.
     */
    String staffId = "s1";

    @BeforeEach
    void redis() {
        // Deletes the owner map, the exclude map and both blacklist keys the tests may set, so
        // nothing from an earlier test or run carries over.
        redisTemplate.delete(Arrays.asList("AUTH:RESOURCE_OWNERS_MAP", "AUTH:RESOURCE_EXCLUDE_MAP",
                "AUTH:BLACKLIST:client:web", "AUTH:BLACKLIST:staffid:s1"));
        // Stored as a JSON string, since the template writes only Strings; it lists the GET orders
        // pattern and POST /api/users.
        redisTemplate.opsForValue().set("auth-test-app",
                "[{\"url\":\"/api/orders/**\",\"type\":\"GET\"},{\"url\":\"/api/users\",\"type\":\"POST\"}]");
        // Owner ids are comma-separated: r1 or r2 may use the orders pattern.
        redisTemplate.opsForHash().put("AUTH:RESOURCE_OWNERS_MAP", ORDERS, "r1,r2");
    }

    /** What the OAuth2 resource side hands on: the user, its authorities and the JWT in the details. */
    OAuth2Authentication authentication(String... authorities) throws Exception {
        JWSObject jws = new JWSObject(new JWSHeader(JWSAlgorithm.HS256),
                new Payload("{\"client_id\":\"web\",\"id\":\"" + staffId + "\",\"user_name\":\"alice\"}"));
        // Signed with HS256 over a fixed 32-byte key; serialize() below needs a signed object.
        jws.sign(new MACSigner(new byte[32]));
        MockHttpServletRequest tokenRequest = new MockHttpServletRequest();
        // OAuth2AuthenticationDetails takes the token value from this request attribute, so the
        // JWT travels inside the authentication's details.
        tokenRequest.setAttribute(OAuth2AuthenticationDetails.ACCESS_TOKEN_VALUE, jws.serialize());
        // Only the client id is set, and it matches the client_id claim in the JWT.
        OAuth2Request request = new OAuth2Request(null, "web", null, true, null, null, null, null, null);
        OAuth2Authentication auth = new OAuth2Authentication(request, new UsernamePasswordAuthenticationToken(
                "alice", "N/A", AuthorityUtils.createAuthorityList(authorities)));
        auth.setDetails(new OAuth2AuthenticationDetails(tokenRequest));
        return auth;
    }

    boolean isPass(OAuth2Authentication auth, String method, String uri) {
        // Builds a new expression object for each call, around the same authentication it then
        // checks; the mock request supplies only the method and URI.
        return new CustomOauth2Expersionn(auth).isPass(auth, new MockHttpServletRequest(method, uri));
    }

    @Test
    void allowsAnOwnerOfTheMenuEntry() throws Exception {
        // OWNER_r2 matches the second owner listed for the orders pattern.
        assertThat(isPass(authentication("OWNER_r2"), "GET", "/api/orders/7")).isTrue();
    }

    @Test
    void refusesWithoutAMatchingOwner() throws Exception {
        // r9 is not an owner, and ROLE_r1 names a listed id but without the OWNER_ prefix, so the
        // request is refused.
        assertThat(isPass(authentication("OWNER_r9", "ROLE_r1"), "GET", "/api/orders/7")).isFalse();
        // POST /api/users is in the resource list but has no owner entry, so even OWNER_r1 is
        // refused.
        assertThat(isPass(authentication("OWNER_r1"), "POST", "/api/users")).isFalse();
        staffId = "402881f7347e754501347e9d325c0003";
        // With no authorities at all, this other staff id is refused as well.
        assertThat(isPass(authentication(), "GET", "/api/orders/7")).isFalse();
    }

    @Test
    void allowsWhatThePermitListNamesWithoutOwners() throws Exception {
        assertThat(isPass(authentication(), "POST", "/open/login")).isTrue();
        // The permit list covers this path only for POST; the same path under GET is refused.
        assertThat(isPass(authentication(), "GET", "/open/login")).isFalse();
    }

    @Test
    void refusesABlackListedClientOrStaff() throws Exception {
        // Setting the staff-id blacklist key refuses a caller who would otherwise pass as
        // OWNER_r1.
        redisTemplate.opsForValue().set("AUTH:BLACKLIST:staffid:s1", "1");
        assertThat(isPass(authentication("OWNER_r1"), "GET", "/api/orders/7")).isFalse();
        // Cleared again so the next check tests the client blacklist on its own.
        redisTemplate.delete("AUTH:BLACKLIST:staffid:s1");
        redisTemplate.opsForValue().set("AUTH:BLACKLIST:client:web", "1");
        assertThat(isPass(authentication("OWNER_r1"), "GET", "/api/orders/7")).isFalse();
    }

    @Test
    void refusesAPathExcludedForTheUser() throws Exception {
        // Exclusions are comma-separated resource keys per user name; listing the orders key wins
        // over the OWNER_r1 match.
        redisTemplate.opsForHash().put("AUTH:RESOURCE_EXCLUDE_MAP", "alice", "[POST]/api/users," + ORDERS);
        assertThat(isPass(authentication("OWNER_r1"), "GET", "/api/orders/7")).isFalse();
    }
}
