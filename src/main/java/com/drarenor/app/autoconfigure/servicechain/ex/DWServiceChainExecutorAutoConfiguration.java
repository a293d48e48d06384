/*
 * Wires the outgoing side of header propagation when the auto-attach condition holds. Header names
 * from a property each become a default provider in one DWServiceChainDataProviderManager, and
 * both the HTTP and the AMQP attach callbacks are built from that manager's providers. An advisor
 * applies the HTTP callbacks around HttpClient execute, and the AMQP callbacks feed a
 * before-publish post processor. That post processor, together with an after-receive post
 * processor bean from the context, is handed to the RabbitTemplate processor, and the listener
 * container processor gets the after-receive one.
 */
package com.drarenor.app.autoconfigure.servicechain.ex;

import com.drarenor.app.autoconfigure.condition.DWServiceChainAutoAttachHeaderEnableCondition;
import com.drarenor.app.service.DWServiceChainDataProviderManager;
import com.drarenor.app.service.callback.DWServiceChainDefaultHeaderProvider;
import com.drarenor.app.service.callback.amqp.DWAttachSpringAmqpMessageHeadersCallback;
import com.drarenor.app.service.callback.http.DWAttachHttpHeadersCallback;
import com.drarenor.app.service.interceptor.DWServiceChainExecutorBaseInterceptor;
import com.drarenor.app.service.processor.amqp.ex.DWAttachRabbitTemplateMessageHeadersPostProcessor;
import com.drarenor.app.service.processor.amqp.ex.DWRabbitListenerContainerReceiverBeanProcessor;
import com.drarenor.app.service.processor.amqp.ex.DWRabbitTemplateExecutorBeanProcessor;
import com.drarenor.app.service.processor.amqp.ex.DWReceiveSpringAmqpMessageHeadersPostProcessor;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.client.methods.HttpUriRequest;
import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * To initialize the ServiceChain related bean or components from service to the ServiceContext of subService call
 *
 */
@Configuration
@Conditional(value = {DWServiceChainAutoAttachHeaderEnableCondition.class})
public class DWServiceChainExecutorAutoConfiguration {

	@Bean("dw-httpclient-executor-aop")
	public DefaultPointcutAdvisor dwHttpClientInterceptor(ObjectProvider<List<DWAttachHttpHeadersCallback>> listObjectProvider) {
		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		pointcut.setExpression(
				"within(org.apache.http.client.HttpClient+) && "
						+ "execution(public org.apache.http.HttpResponse execute(..))");

		// Missing callback beans yield an empty list, not null, so the interceptor is still built
		// but attaches nothing.
		List<DWAttachHttpHeadersCallback> callbackList = listObjectProvider.getIfAvailable(Collections::emptyList);

		// The trailing {} makes an anonymous subclass, whose generic superclass keeps
		// HttpUriRequest and DWAttachHttpHeadersCallback as type arguments at runtime.
		DWServiceChainExecutorBaseInterceptor<HttpUriRequest, DWAttachHttpHeadersCallback> httpUriRequestInterceptor = new DWServiceChainExecutorBaseInterceptor<HttpUriRequest, DWAttachHttpHeadersCallback>(callbackList) {};
		DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
		advisor.setPointcut(pointcut);
		advisor.setAdvice(httpUriRequestInterceptor);
		return advisor;
	}

	@Bean("digi-service-chain-data-provider-Manager")
	public DWServiceChainDataProviderManager dwServiceChainDataProviderManager(Environment environment) {
		DWServiceChainDataProviderManager manager = new DWServiceChainDataProviderManager();
		// When the key is absent, the single header "digi-json-view" is used. An explicitly empty
		// value skips the loop and leaves the manager with no providers.
		String defaultAttachHeaders = environment.getProperty("dap.service-chain.auto-attach.headers", "digi-json-view");
		Set<String> headerSet = new HashSet<>();
		if(defaultAttachHeaders != null && !defaultAttachHeaders.isEmpty()){
			// Elements are trimmed; empty and repeated names are skipped, so "a, b,,a" registers a and b.
			String[] elements = defaultAttachHeaders.split(",");
			for(String key : elements){
				key = key.trim();
				if(!key.isEmpty() && headerSet.add(key)){
					manager.register(new DWServiceChainDefaultHeaderProvider(key));
				}
			}
		}
		return manager;
	}

	@Bean("dw-attach-http-headers-callback")
	public DWAttachHttpHeadersCallback dwAttachHttpHeadersCallback(DWServiceChainDataProviderManager serviceChainDataProviderManager) {
		// The HTTP and AMQP callbacks take their providers from the same manager, so the
		// configured header list applies to both transports.
		return new DWAttachHttpHeadersCallback(serviceChainDataProviderManager.getDataProviders());
	}

	@Bean("dw-attach-spring-amqp-headers-callback")
	public DWAttachSpringAmqpMessageHeadersCallback dwAttachSpringAmqpMessageHeadersCallback(DWServiceChainDataProviderManager serviceChainDataProviderManager) {
		return new DWAttachSpringAmqpMessageHeadersCallback(serviceChainDataProviderManager.getDataProviders());
	}

	@Bean("dw-attach-rabbit-template-message-headers-post-processor")
	public DWAttachRabbitTemplateMessageHeadersPostProcessor attachRabbitTemplateMessageHeadersPostProcessor(ObjectProvider<List<DWAttachSpringAmqpMessageHeadersCallback>> callbackListProvider) {
		// The list holds every DWAttachSpringAmqpMessageHeadersCallback bean, and it is empty
		// rather than null when there are none.
		List<DWAttachSpringAmqpMessageHeadersCallback> callbackList = callbackListProvider.getIfAvailable(Collections::emptyList);
		return new DWAttachRabbitTemplateMessageHeadersPostProcessor(callbackList);
	}

	// Declared static, so Spring can call it without first creating this configuration instance.
	// Its two parameters link the publish side of this class to the receive post processor
	// declared in the initializer configuration.
	@Bean(value = "dw-rabbit-template-executor-bean-processor")
	public static DWRabbitTemplateExecutorBeanProcessor dwRabbitTemplateExecutorBeanProcessor(DWAttachRabbitTemplateMessageHeadersPostProcessor beforePublishPostProcessor, DWReceiveSpringAmqpMessageHeadersPostProcessor afterReceivePostProcessor) {
		return new DWRabbitTemplateExecutorBeanProcessor(beforePublishPostProcessor, afterReceivePostProcessor);
	}

	@Bean(value = "dw-rabbit-listener-container-receiver-bean-processor")
	public DWRabbitListenerContainerReceiverBeanProcessor rabbitListenerContainerReceiverBeanProcessor(DWReceiveSpringAmqpMessageHeadersPostProcessor afterReceivePostProcessor) {
		return new DWRabbitListenerContainerReceiverBeanProcessor(afterReceivePostProcessor);
	}
}
