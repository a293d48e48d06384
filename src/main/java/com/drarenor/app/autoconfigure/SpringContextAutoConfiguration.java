/*
 * Registers SpringContextUtils under the name held in SPRING_CONTEXT_UTILS_BEAN_NAME; the constant
 * is public, so other code can refer to the bean or depend on it by that name.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.module.spring.SpringContextUtils;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringContextAutoConfiguration {

    public static final String SPRING_CONTEXT_UTILS_BEAN_NAME = "dw-spring-context-utils";

    @Bean(SPRING_CONTEXT_UTILS_BEAN_NAME)
    public SpringContextUtils springContextUtils(){
        return new SpringContextUtils();
    }

}
