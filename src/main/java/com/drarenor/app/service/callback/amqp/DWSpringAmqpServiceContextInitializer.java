package com.drarenor.app.service.callback.amqp;

import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.callback.DWServiceChainInitializer;

import org.springframework.amqp.core.Message;

/**
 * Gives each received message a fresh DWServiceContext, so nothing of the previous message
 * handled on the same consumer thread is left. Runs before the other initializers.
 */
public class DWSpringAmqpServiceContextInitializer implements DWServiceChainInitializer<Message> {

	@Override
	public void initialize(Message message) {
		DWServiceContext.clear();
	}

	@Override
	public int getOrder() {
		return HIGHEST_PRECEDENCE;
	}
}
