/*
 * Supplies DWServiceAppAwareBeanNameGenerator as the service bean name generator, but only when
 * the multiple-app condition matches and no other DWServiceBeanNameGenerator bean exists.
 */
package com.drarenor.app.autoconfigure.merge;

import com.drarenor.app.autoconfigure.DWServiceBeanNameGeneratorAutoConfiguration;
import com.drarenor.app.autoconfigure.condition.DWMultipleAppEnvironmentCondition;
import com.drarenor.app.service.DWServiceBeanNameGenerator;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

import service.DWServiceAppAwareBeanNameGenerator;

/**
 * Ordering ahead of DWServiceBeanNameGeneratorAutoConfiguration lets this bean definition be
 * evaluated first.
 */
@Configuration
@AutoConfigureBefore(DWServiceBeanNameGeneratorAutoConfiguration.class)
public class DWSourceAppAwareServiceBeanNameGeneratorAutoConfiguration {

	@Bean
	@ConditionalOnMissingBean
	@Conditional(DWMultipleAppEnvironmentCondition.class)
	public DWServiceBeanNameGenerator serviceBeanNameGenerator() {
		return new DWServiceAppAwareBeanNameGenerator();
	}
}
