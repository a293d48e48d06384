/*
 * Wires the receiving side of header propagation for Spring AMQP when the auto-attach condition
 * holds. Message initializers are declared as beans: one restores request headers through the data
 * provider manager, and a second is added unless
 * dap.service-chain.initializer.remove-service-context is set to something other than "true".
 * Every DWServiceChainInitializer<Message> bean is then gathered and sorted by OrderComparator,
 * and that order is given both to the after-receive post processor and to an advisor around
 * MessageListener.onMessage, so both apply the initializers in the same sequence.
 */
package com.drarenor.app.autoconfigure.servicechain.ex;

import com.drarenor.app.autoconfigure.condition.DWServiceChainAutoAttachHeaderEnableCondition;
import com.drarenor.app.service.DWServiceChainDataProviderManager;
import com.drarenor.app.service.callback.DWServiceChainInitializer;
import com.drarenor.app.service.callback.amqp.DWRestoreServiceContextRequestHeadersInitializer;
import com.drarenor.app.service.callback.amqp.DWSpringAmqpServiceContextInitializer;
import com.drarenor.app.service.interceptor.DWServiceChainInitializerBaseInterceptor;
import com.drarenor.app.service.processor.amqp.ex.DWReceiveSpringAmqpMessageHeadersPostProcessor;

import java.util.Collections;
import java.util.List;

import org.springframework.amqp.core.Message;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.OrderComparator;

/**
 *
 * To initialize the ServiceChain related bean or components from subService to new ServiceContext of subService or the DispatchProcess
 * The bean will invoke before other when the sub-service be triggered.
 *
 */
@Configuration
@Conditional(value = {DWServiceChainAutoAttachHeaderEnableCondition.class})
public class DWServiceChainInitializerAutoConfiguration {

	/*----------------------Spring Amqp Initializer----------------------*/
	@Bean("dw-spring-amqp-service-context-request-headers-initializer")
	public DWServiceChainInitializer<Message> springAmqpServiceChainInitializer(DWServiceChainDataProviderManager dataProviderManager) {
		// Depends on the DWServiceChainDataProviderManager bean from the executor configuration,
		// so that it uses the same header providers as the sending side.
		return new DWRestoreServiceContextRequestHeadersInitializer(dataProviderManager);
	}

	@Bean("dw-spring-amqp-service-context-initializer")
	@ConditionalOnProperty(name = "dap.service-chain.initializer.remove-service-context", havingValue = "true", matchIfMissing = true)
	public DWServiceChainInitializer<Message> DWSpringAmqpServiceContextInitializer() {
		return new DWSpringAmqpServiceContextInitializer();
	}

	@Bean("dw-receiv-spring-amqp-message-headers-post-processor")
	public DWReceiveSpringAmqpMessageHeadersPostProcessor receiveSpringAmqpMessageHeadersPostProcessor(ObjectProvider<List<DWServiceChainInitializer<Message>>> listObjectProvider) {
		// An empty list is used when no initializer beans exist, and the sort below reorders the
		// list by Ordered or PriorityOrdered values.
		List<DWServiceChainInitializer<Message>> initializerList = listObjectProvider.getIfAvailable(Collections::emptyList);
		OrderComparator.sort(initializerList);
		return new DWReceiveSpringAmqpMessageHeadersPostProcessor(initializerList);
	}

	@Bean(value = "dw-spring-amqp-message-listener-executor-aop")
	public DefaultPointcutAdvisor springAmqpMessageListenerInterceptor(DWServiceChainDataProviderManager serviceChainDataProviderManager, ObjectProvider<List<DWServiceChainInitializer<Message>>> listObjectProvider) {
		// The list is fetched and sorted again here rather than shared with the post processor
		// bean, which yields the same order from the same beans.
		List<DWServiceChainInitializer<Message>> initializerList = listObjectProvider.getIfAvailable(Collections::emptyList);
		OrderComparator.sort(initializerList);
		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		pointcut.setExpression(
				"within(org.springframework.amqp.core.MessageListener+) && "
						+ "execution(public * onMessage(org.springframework.amqp.core.Message, ..))");

		// The trailing {} makes an anonymous subclass, whose generic superclass keeps Message and
		// DWServiceChainInitializer<Message> as type arguments at runtime.
		DWServiceChainInitializerBaseInterceptor<Message, DWServiceChainInitializer<Message>> messageListenerInterceptor = new DWServiceChainInitializerBaseInterceptor<Message, DWServiceChainInitializer<Message>>(initializerList) {} ;

		DefaultPointcutAdvisor pointcutAdvisor = new DefaultPointcutAdvisor();
		pointcutAdvisor.setPointcut(pointcut);
		pointcutAdvisor.setAdvice(messageListenerInterceptor);
		return pointcutAdvisor;
	}
}
