/*
 * Runtime method annotation whose value names an action; ActionInvocationFactory maps that name to
 * the annotated method.
 */
package com.alibaba.nacos.configserver.server.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * action with config client
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Action {
    String value();
}
