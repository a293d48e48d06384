/*
 * Supplies a DelegatingMessageSource named messageSource to the context that
 * DWModularMessageSourceAutoConfiguration registers this class with; SearchStrategy.CURRENT means
 * only a bean in that same context, not in a parent, suppresses it.
 */
package com.drarenor.app.autoconfigure.context;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.SearchStrategy;
import org.springframework.context.MessageSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.DelegatingMessageSource;

@Configuration
@ConditionalOnMissingBean(name = "messageSource", search = SearchStrategy.CURRENT)
public class DWModularApplicationLayerMessageSourceConfiguration {

    @Bean("messageSource")
    public MessageSource messageSoruce()
    {
        return new DelegatingMessageSource();
    }

}
