package com.drarenor.gateway.service.permission.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method whose use the caller's tenant must be authorized for.
 * The value names the API; empty means the method name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DWAPIPermission {
	String value() default "";
}
