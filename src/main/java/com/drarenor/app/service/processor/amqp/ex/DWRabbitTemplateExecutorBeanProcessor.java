/*
 * Wires header propagation in both directions into each RabbitTemplate bean. One shared
 * post-processor runs before a message is published, and another runs after the template itself
 * receives one.
 */
package com.drarenor.app.service.processor.amqp.ex;

import com.drarenor.app.service.processor.DWInvokerBeanProcessor;

import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * Installs the attach post-processor (before publish) and the receive post-processor (after
 * receive) on RabbitTemplate beans.
 */
public class DWRabbitTemplateExecutorBeanProcessor implements DWInvokerBeanProcessor {

	private final DWAttachRabbitTemplateMessageHeadersPostProcessor beforePublishPostProcessor;

	private final DWReceiveSpringAmqpMessageHeadersPostProcessor afterReceivePostProcessor;

	public DWRabbitTemplateExecutorBeanProcessor(DWAttachRabbitTemplateMessageHeadersPostProcessor beforePublishPostProcessor, DWReceiveSpringAmqpMessageHeadersPostProcessor afterReceivePostProcessor) {
		this.beforePublishPostProcessor = beforePublishPostProcessor;
		this.afterReceivePostProcessor = afterReceivePostProcessor;
	}

	@Override
	public boolean supports(Object bean) {
		return bean instanceof RabbitTemplate;
	}

	@Override
	public void process(Object bean) {
		RabbitTemplate template = (RabbitTemplate) bean;
		// Added next to any before-publish post-processors already present, so those keep running.
		template.addBeforePublishPostProcessors(this.beforePublishPostProcessor);
		// Covers only messages the template receives itself, such as receive() results and
		// sendAndReceive() replies; listener containers get theirs from the factory processor.
		template.addAfterReceivePostProcessors(this.afterReceivePostProcessor);
	}
}
