package com.drarenor.app.service.processor.amqp;

import com.drarenor.app.service.processor.DWInvokerBeanProcessor;
import com.drarenor.app.service.utils.DWServiceChainUtils;

import java.util.Arrays;

import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.amqp.rabbit.config.AbstractRabbitListenerContainerFactory;
import org.springframework.beans.DirectFieldAccessor;

/**
 * Makes the listener containers of RabbitListenerContainerFactory beans read the service chain of
 * each received message into the DWServiceContext.
 */
public class DWRabbitListenerContainerFactoryInvokerBeanProcessor implements DWInvokerBeanProcessor {

	@Override
	public boolean supports(Object bean) {
		return bean instanceof AbstractRabbitListenerContainerFactory;
	}

	@Override
	public void process(Object bean) {
		addAfterReceivePostProcessor((AbstractRabbitListenerContainerFactory<?>) bean, message -> {
			DWServiceChainUtils.receive(message.getMessageProperties().getHeader(DWServiceChainUtils.SERVICE_CHAIN_HEADER));
			return message;
		});
	}

	/**
	 * Adds to the factory's after-receive post-processors instead of replacing them; the
	 * containers sort them by their order.
	 */
	public static void addAfterReceivePostProcessor(AbstractRabbitListenerContainerFactory<?> factory, MessagePostProcessor processor) {
		MessagePostProcessor[] current = (MessagePostProcessor[]) new DirectFieldAccessor(factory).getPropertyValue("afterReceivePostProcessors");
		MessagePostProcessor[] all = current == null ? new MessagePostProcessor[1] : Arrays.copyOf(current, current.length + 1);
		all[all.length - 1] = processor;
		factory.setAfterReceivePostProcessors(all);
	}
}
