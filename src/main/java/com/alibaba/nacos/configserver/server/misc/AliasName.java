/*
 * Runtime-retained annotation for fields that carries an alternative name in value, an empty
 * string by default; runtime retention lets the name be read by reflection.
 */
package com.alibaba.nacos.configserver.server.misc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
@Documented
public @interface AliasName {
	public String value() default "";

}
