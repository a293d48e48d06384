/*
 * Per-module messageSource configuration, registered into each module context by
 * DWModularMessageSourceAutoConfiguration with the module name as its constructor argument. It
 * adds a DWModuleMessageResourceBundleUtilsMessageSource keyed by that name unless the module
 * context already defines messageSource itself; parent contexts are not searched.
 */
package com.drarenor.app.autoconfigure.context;

import com.drarenor.resource.modular.spring.DWModuleMessageResourceBundleUtilsMessageSource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.SearchStrategy;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnMissingBean(name = "messageSource", search = SearchStrategy.CURRENT)
public class DWModularModuleLayerMessageSourceConfiguration {

    /**
     * Set once by the constructor and read only when the bean method runs.
     */
    private String moduleName;

    public DWModularModuleLayerMessageSourceConfiguration(String moduleName)
    {
        this.moduleName = moduleName;
    }

    @Bean("messageSource")
    public MessageSource messageSoruce()
    {
        /*
         * 模組層級的 MessageSource 使用 DWModuleMessageResourceBundleUtilsMessageSource，依模組名稱建立。
         */
        return new DWModuleMessageResourceBundleUtilsMessageSource(moduleName);
    }

}
