/*
 * Adapts a staff row map to Spring Security's UserDetails. The username and password are read once
 * from the map's loginName and password entries, authorities are supplied afterwards through
 * setAuthorities, and all four account-status checks report true.
 */
package com.bellerex.auth.domain;

import java.util.Collection;
import java.util.Map;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * A staff member ({@code sys_staff} row) as Spring Security's user.
 */
public class SecurityUser implements UserDetails {
    private final String username;
    private final String password;
    private Collection<GrantedAuthority> authorities;

    public SecurityUser(Map<String, Object> staff) {
        // A missing key gives null, and a value that is not a String throws ClassCastException.
        this.username = (String) staff.get("loginName");
        this.password = (String) staff.get("password");
    }

    public void setAuthorities(Collection<GrantedAuthority> authorities) {
        this.authorities = authorities;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // Returns null until setAuthorities has been called.
        return authorities;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public boolean isAccountNonExpired() {
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
