/*
 * Around a listener call, finds the first Message argument, passes the value of its service chain
 * header to DWServiceChainUtils.receive and then proceeds. A call without a Message argument goes
 * straight through.
 */
package com.drarenor.app.service.interceptor.amqp;

import com.drarenor.app.service.interceptor.DWServiceChainExecutorBaseInterceptor;
import com.drarenor.app.service.utils.DWServiceChainUtils;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.amqp.core.Message;

/**
 * Reads the service chain of a message handed to a MessageListener into the DWServiceContext.
 */
public class DWMessageListenerInterceptor implements MethodInterceptor {

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Message message = (Message) DWServiceChainExecutorBaseInterceptor.findArgument(invocation, Message.class);
		if(message != null) {
			// The header is absent when the sender attached none, and receive is then given null.
			DWServiceChainUtils.receive(message.getMessageProperties().getHeader(DWServiceChainUtils.SERVICE_CHAIN_HEADER));
		}
		return invocation.proceed();
	}
}
