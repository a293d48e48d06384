/*
 * Exposes a DWAdapterConfigUtils bean built with its no-arg constructor; the SpringContextUtils
 * parameter is not used in the method body.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.common.DWAdapterConfigUtils;
import com.drarenor.app.module.spring.SpringContextUtils;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DWServiceAutoConfiguration {

    // springContextUtils 仅作为依赖注入，使其先于本 bean 创建
    @Bean
    public DWAdapterConfigUtils dwAdapterConfigUtils(SpringContextUtils springContextUtils){
        return new DWAdapterConfigUtils();
    }

}
