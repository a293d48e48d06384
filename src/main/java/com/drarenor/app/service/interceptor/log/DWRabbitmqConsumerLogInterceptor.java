/*
 * Reuses the base interceptor's timing and error capture for listener methods, under the type
 * "rabbitmq-consumer". It describes each call by the consumer queue of its Message argument
 * instead of by its first String argument.
 */
package com.drarenor.app.service.interceptor.log;

import com.drarenor.app.service.interceptor.DWServiceChainExecutorBaseInterceptor;

import org.aopalliance.intercept.MethodInvocation;
import org.springframework.amqp.core.Message;
import org.springframework.core.env.Environment;

/**
 * Logs the handling of a consumed message with the queue it came from.
 */
public class DWRabbitmqConsumerLogInterceptor extends DWLogMethodInterceptor {

	public DWRabbitmqConsumerLogInterceptor(Environment environment) {
		super(environment, "rabbitmq-consumer");
	}

	@Override
	protected String describe(MethodInvocation invocation) {
		// When the call has no Message argument, the null check below leaves only the class and
		// method, e.g. "OrderListener.handle".
		Message message = (Message) DWServiceChainExecutorBaseInterceptor.findArgument(invocation, Message.class);
		String target = invocation.getMethod().getDeclaringClass().getSimpleName() + "." + invocation.getMethod().getName();
		// With a Message, the queue it was consumed from is appended, e.g. "OrderListener.handle
		// orders".
		return message == null ? target : target + " " + message.getMessageProperties().getConsumerQueue();
	}
}
