/*
 * Registers two processors under fixed bean names, one built for RabbitTemplate and one for
 * listener container factories. It does so only when RabbitTemplate is on the classpath and
 * DWServiceChainEnableCondition matches. Both factory methods are static, so Spring can call them
 * without first creating this configuration instance.
 */
package com.drarenor.app.autoconfigure.servicechain;

import com.drarenor.app.autoconfigure.condition.DWServiceChainEnableCondition;
import com.drarenor.app.service.processor.amqp.DWRabbitListenerContainerFactoryInvokerBeanProcessor;
import com.drarenor.app.service.processor.amqp.DWRabbitTemplateInvokerBeanProcessor;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(value = {RabbitTemplate.class})
@Conditional(value = {DWServiceChainEnableCondition.class})
public class DWServiceChainAMQPAutoConfiguration {
	// The explicit bean name replaces the default, which would otherwise be taken from the method
	// name.
	@Bean(value = "DWRabbitTemplateProcessor")
	public static DWRabbitTemplateInvokerBeanProcessor getDWRabbitTemplateProcessor() {
		return new DWRabbitTemplateInvokerBeanProcessor();
	}

	@Bean(value = "DWAbstractRabbitListenerContainerFactoryProcessor")
	public static DWRabbitListenerContainerFactoryInvokerBeanProcessor getDWAbstractRabbitListenerContainerFactoryProcessor() {
		return new DWRabbitListenerContainerFactoryInvokerBeanProcessor();
	}
}
