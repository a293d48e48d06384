/*
 * Adds one shared receive post-processor to every RabbitListenerContainerFactory bean, so the
 * listener containers the factory creates run it on each consumed message. Through its order it
 * runs ahead of the other after-receive post-processors.
 */
package com.drarenor.app.service.processor.amqp.ex;

import com.drarenor.app.service.processor.DWInvokerBeanProcessor;
import com.drarenor.app.service.processor.amqp.DWRabbitListenerContainerFactoryInvokerBeanProcessor;

import org.springframework.amqp.rabbit.config.AbstractRabbitListenerContainerFactory;

/**
 * Installs the receive post-processor on the listener containers of RabbitListenerContainerFactory
 * beans.
 */
public class DWRabbitListenerContainerReceiverBeanProcessor implements DWInvokerBeanProcessor {

	/**
	 * One instance shared by every factory this processor handles.
	 */
	private final DWReceiveSpringAmqpMessageHeadersPostProcessor afterReceivePostProcessor;

	public DWRabbitListenerContainerReceiverBeanProcessor(DWReceiveSpringAmqpMessageHeadersPostProcessor afterReceivePostProcessor) {
		this.afterReceivePostProcessor = afterReceivePostProcessor;
	}

	@Override
	public boolean supports(Object bean) {
		return bean instanceof AbstractRabbitListenerContainerFactory;
	}

	@Override
	public void process(Object bean) {
		// Appends through the shared helper, which keeps any post-processors the factory already
		// had.
		DWRabbitListenerContainerFactoryInvokerBeanProcessor.addAfterReceivePostProcessor((AbstractRabbitListenerContainerFactory<?>) bean, this.afterReceivePostProcessor);
	}
}
