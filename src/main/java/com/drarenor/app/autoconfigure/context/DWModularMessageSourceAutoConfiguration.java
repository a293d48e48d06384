/*
 * In modular mode, and only when the current context has no messageSource yet, provides one before
 * Spring Boot's MessageSourceAutoConfiguration runs. Constructing this configuration registers a
 * separate configuration for the application platform layer, plus a hook that adds a per-module
 * configuration to each module context before it refreshes. Its own messageSource is built from
 * the spring.messages basename list and is also handed to
 * DWApplicationMessageResourceBundleUtils.setMessageSource.
 */
package com.drarenor.app.autoconfigure.context;

import com.drarenor.app.autoconfigure.UtilitiesAutoConfiguration;
import com.drarenor.app.autoconfigure.condition.DWModularModeCondition;
import com.drarenor.app.common.DWApplicationSpringUtils;
import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.app.resource.DWApplicationMessageResourceBundleUtils;
import com.drarenor.resource.modular.spring.DWApplicationMessageResourceBundleUtilsMessageSource;

import org.springframework.beans.factory.annotation.AnnotatedGenericBeanDefinition;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.SearchStrategy;
import org.springframework.boot.autoconfigure.context.MessageSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.context.MessageSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.util.StringUtils;

/**
 * 模組化模式下，在 MessageSourceAutoConfiguration 之前提供 messageSource。
 */
@Configuration
@AutoConfigureBefore({MessageSourceAutoConfiguration.class,UtilitiesAutoConfiguration.class})
@Conditional(DWModularModeCondition.class)
@ConditionalOnMissingBean(name = "messageSource", search = SearchStrategy.CURRENT)
public class DWModularMessageSourceAutoConfiguration {
    public DWModularMessageSourceAutoConfiguration()
    {
        /**
         * 應用平台層級使用的 MessageSource 設定覆寫
         */
        DWApplicationSpringUtils.registerConfigurationClass(DWModularApplicationLayerMessageSourceConfiguration.class);

        /**
         * 模組層級使用的 MessageSource 設定覆寫
         */
        DWModuleSpringUtils.registerModuleBeforeRefreshListener(DWModularMessageSourceAutoConfiguration::beforeModuleApplicationContextRefresh);
    }

    // Runs before each module context refreshes. The module name becomes the constructor argument
    // of DWModularModuleLayerMessageSourceConfiguration, and the bean definition is named after
    // that class. It has to be registered before refresh for its @Bean method to be processed.
    private static void beforeModuleApplicationContextRefresh(String moduleName, GenericXmlApplicationContext applicationContext)  {
        AnnotatedGenericBeanDefinition configBeanDef = new AnnotatedGenericBeanDefinition(DWModularModuleLayerMessageSourceConfiguration.class);
        configBeanDef.getConstructorArgumentValues().addGenericArgumentValue(moduleName);
        applicationContext.registerBeanDefinition(configBeanDef.getBeanClassName(), configBeanDef);
    }

    @Bean
    @ConfigurationProperties(prefix = "spring.messages")
    public MessageSourceProperties messageSourceProperties() {
        return new MessageSourceProperties();
    }

    @Bean("messageSource")
    public MessageSource messageSoruce()
    {
        // Calls the @Bean method directly; in a proxied @Configuration class this returns the
        // container's instance, bound to the spring.messages properties.
        MessageSourceProperties springMessageSourceProperties = messageSourceProperties();

        // Stays null when no basename is set, meaning no extra bundles.
        String[] extraBaseNames = null;
        // Joins the basename list into one comma string and then splits it again, so entries that
        // themselves contain commas are also separated. Example: ["messages", " errors, extra"]
        // becomes "messages, errors, extra", then after splitting and trimming ["messages",
        // "errors", "extra"].
        String baseNames = StringUtils.collectionToCommaDelimitedString(springMessageSourceProperties.getBasename());

        if(StringUtils.hasText(baseNames))
        {
            // customized base name
            extraBaseNames = StringUtils.commaDelimitedListToStringArray(baseNames);
            for(int i = 0; i < extraBaseNames.length; i++)
            {
                extraBaseNames[i] = extraBaseNames[i].trim();
            }
        }

        MessageSource messageSource = new DWApplicationMessageResourceBundleUtilsMessageSource(extraBaseNames);

        // Hands the same instance to DWApplicationMessageResourceBundleUtils before returning it
        // as the bean.
        DWApplicationMessageResourceBundleUtils.setMessageSource(messageSource);

        return messageSource;
    }
}
