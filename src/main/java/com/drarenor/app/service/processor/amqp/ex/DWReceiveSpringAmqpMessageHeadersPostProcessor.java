package com.drarenor.app.service.processor.amqp.ex;

import com.drarenor.app.service.callback.DWServiceChainInitializer;

import java.util.List;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;
import org.springframework.core.Ordered;

/**
 * After a message is received, runs the initializers on it in list order. Ordered first among the
 * after-receive post-processors.
 */
public class DWReceiveSpringAmqpMessageHeadersPostProcessor implements MessagePostProcessor, Ordered {

	private final List<DWServiceChainInitializer<Message>> initializers;

	public DWReceiveSpringAmqpMessageHeadersPostProcessor(List<DWServiceChainInitializer<Message>> initializers) {
		this.initializers = initializers;
	}

	@Override
	public Message postProcessMessage(Message message) {
		for(DWServiceChainInitializer<Message> initializer : this.initializers) {
			initializer.initialize(message);
		}
		return message;
	}

	@Override
	public int getOrder() {
		return HIGHEST_PRECEDENCE;
	}
}
