package com.drarenor.app.autoconfigure.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * 条件注解：判断 Log 变量是否开启
 * 
 * 1) 若功能特定变量 < dw.log.{@link #value()}.enabled > 存在，则采用该变量的值<br>
 * 2) 若功能特定变量 < dw.log.{@link #value()}.enabled > 不存在，则采用默认变量 < dw.log.defaults.enabled > 的值<br>
 * 3) 若默认变量 < dw.log.defaults.enabled > 不存在，则默认为 false<br>
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Conditional(DWOnEnabledDwLogCondition.class)
public @interface DWConditionalOnEnabledDwLog {
	String value() default "defaults";
}
