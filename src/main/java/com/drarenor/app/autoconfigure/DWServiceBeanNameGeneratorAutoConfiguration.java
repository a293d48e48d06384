package com.drarenor.app.autoconfigure;

import com.drarenor.app.service.DWServiceBeanNameGenerator;
import com.drarenor.app.service.DWServiceDefaultBeanNameGenerator;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * <pre>
 * Intent: 登記及處理容器服務名稱產生器
 *
 * 註：如不須客製化服務名稱產生方式，可不須增任何客製化實作
 *
 * 客製化步驟：
 * 1. 實作DWServiceBeanNameGenerator
 * 2. 登記客製化容器服務名稱產生器到容器：
 *      @Bean
 *      public DWServiceBeanNameGenerator serviceBeanNameGenerator() {
 *          return new XXXX() ;
 *      }
 * </pre>
 */
@Configuration
public class DWServiceBeanNameGeneratorAutoConfiguration {

    /**
     * 提供預設的服務名稱產生器
     * @return 服務名稱產生器
     */
    @Bean
    @ConditionalOnMissingBean(DWServiceBeanNameGenerator.class)
    public DWServiceBeanNameGenerator serviceBeanNameGenerator() {
        // Used only when no other DWServiceBeanNameGenerator bean exists. A custom generator
        // registered as shown above replaces it.
        return new DWServiceDefaultBeanNameGenerator() ;
    }

}
