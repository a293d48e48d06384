/*
 * Under DWServiceChainEnableCondition, records this class with DWModuleSpringUtils when it is
 * constructed and exposes one RestTemplate processor under a fixed bean name.
 */
package com.drarenor.app.autoconfigure.servicechain;

import com.drarenor.app.autoconfigure.condition.DWServiceChainEnableCondition;
import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.app.service.processor.http.DWRestTemplateInvokerBeanProcessor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(value = {DWServiceChainEnableCondition.class})
public class DWServiceChainRestTemplateAutoConfiguration {
	public DWServiceChainRestTemplateAutoConfiguration(){
		DWModuleSpringUtils.registerModuleConfigurationClass(DWServiceChainRestTemplateAutoConfiguration.class);
	}

	@Bean(value = "DWRestTemplateProcessor")
	public DWRestTemplateInvokerBeanProcessor getDWRestTemplateProcessor() {
		return new DWRestTemplateInvokerBeanProcessor();
	}
}
