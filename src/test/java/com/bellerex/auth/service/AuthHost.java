/*
 * Supplies the beans that the auth tests share through @SpringJUnitConfig. These are a DataSource
 * whose schema script runs while the bean is created, a fresh RSA key pair for each context, and a
 * Redis template that writes keys and values as UTF-8 strings. The component scan adds the
 * services the tests autowire.
 */
package com.bellerex.auth.service;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * The host's part for the tests: the local MariaDB (database auth_test, with the part's schema),
 * the local Redis, the RSA key pair, the settings (auth-host.properties), and a scan of com.bellerex.
 */
@Configuration
@ComponentScan("com.bellerex")
@PropertySource("classpath:auth-host.properties")
public class AuthHost {
    @Bean
    public DataSource dataSource() {
        // createDatabaseIfNotExist=true has the JDBC driver create the test database on first
        // connect, so the schema script below has a database to run in.
        DriverManagerDataSource dataSource = new DriverManagerDataSource(
                "jdbc:mysql://127.0.0.1:3306/auth_test?createDatabaseIfNotExist=true", "root", "");
        // Runs sql/sys_staff.sql before the bean is returned, so every test context starts from
        // that schema; a failing statement stops the context from starting.
        new ResourceDatabasePopulator(new ClassPathResource("sql/sys_staff.sql")).execute(dataSource);
        return dataSource;
    }

    @Bean
    public KeyPair keyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new pair is generated for each application context; UserDetailServiceTest encrypts
        // with the public half of this same bean.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    @Bean
    public LettuceConnectionFactory redisConnectionFactory() {
        // Connects on the default Redis port; as a bean, the factory is initialised by Spring
        // before the template uses it.
        return new LettuceConnectionFactory("127.0.0.1", 6379);
    }

    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory factory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(factory);
        // The default serializer also covers keys, values and hash entries, so everything is
        // stored as UTF-8 text and any value written through this template must be a String.
        template.setDefaultSerializer(StringRedisSerializer.UTF_8);
        return template;
    }
}
