/*
 * Registers three application and module utility beans under fixed names, and only when
 * DWModularModeCondition matches. Each bean is a new instance made with a no-argument constructor.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.autoconfigure.condition.DWModularModeCondition;
import com.drarenor.app.common.DWApplicationConfigUtils;
import com.drarenor.app.common.DWApplicationSpringUtils;
import com.drarenor.app.module.spring.DWModuleSpringUtils;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;

@Conditional(DWModularModeCondition.class)
public class UtilitiesAutoConfiguration {

    @Bean(name = "DWApplicationSpringUtils")
    public DWApplicationSpringUtils applicationSpringUtils() {
        return new DWApplicationSpringUtils();
    }

    @Bean(name = "DWModuleSpringUtils")
    public DWModuleSpringUtils moduleSpringUtils() {
        return new DWModuleSpringUtils();
    }

    @Bean(name = "DWApplicationConfigUtils")
    public DWApplicationConfigUtils applicationConfigUtils() {
        return new DWApplicationConfigUtils();
    }

}
