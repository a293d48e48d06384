/*
 * Registers a before-publish step on each RabbitTemplate bean, so every outgoing message carries
 * the service chain header, worked out at send time from the current thread's context.
 */
package com.drarenor.app.service.processor.amqp;

import com.drarenor.app.service.processor.DWInvokerBeanProcessor;
import com.drarenor.app.service.utils.DWServiceChainUtils;

import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * Makes RabbitTemplate beans publish the service chain, with this service added.
 */
public class DWRabbitTemplateInvokerBeanProcessor implements DWInvokerBeanProcessor {

	@Override
	public boolean supports(Object bean) {
		return bean instanceof RabbitTemplate;
	}

	@Override
	public void process(Object bean) {
		((RabbitTemplate) bean).addBeforePublishPostProcessors(message -> {
			// Evaluated for each message, so a shared template sends each calling thread its own
			// chain, e.g. a received "a->b" goes out as "a->b->c" from service c.
			message.getMessageProperties().setHeader(DWServiceChainUtils.SERVICE_CHAIN_HEADER, DWServiceChainUtils.getNextChain());
			return message;
		});
	}
}
