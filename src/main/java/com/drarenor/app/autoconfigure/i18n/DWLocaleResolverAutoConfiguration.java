/*
 * Supplies a DWLocaleResolver under the bean name "localeResolver", the name Spring MVC's
 * DispatcherServlet looks up. Ordering before WebMvcAutoConfiguration lets this definition be
 * registered first, and the class-presence condition skips everything when DWLocaleResolver is
 * absent.
 */
package com.drarenor.app.autoconfigure.i18n;

import com.drarenor.app.resource.spring.DWLocaleResolver;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.web.servlet.WebMvcAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;

@ConditionalOnClass(DWLocaleResolver.class)
@AutoConfigureOrder(Ordered.HIGHEST_PRECEDENCE + 9)
@AutoConfigureBefore(WebMvcAutoConfiguration.class)
public class DWLocaleResolverAutoConfiguration {

    @Bean("localeResolver")
    public DWLocaleResolver getDWLocaleResolver() {
        return new DWLocaleResolver();
    }

}
