/*
 * Connects the service chain to HTTP in two directions: an MVC handler interceptor picks up
 * incoming requests, and an AOP advisor wraps outgoing Apache HttpClient calls. The class itself
 * carries no condition, so addInterceptors checks DWServiceChainEnableCondition.isEnabled() at
 * runtime, while the advisor bean uses the same condition as a @Conditional.
 */
package com.drarenor.app.autoconfigure.servicechain;

import com.drarenor.app.autoconfigure.condition.DWServiceChainEnableCondition;
import com.drarenor.app.service.interceptor.http.DWHttpClientInterceptor;
import com.drarenor.app.service.interceptor.http.DWServiceChainHttpRequestHandler;

import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class DWServiceChainAOPHttpAutoConfiguration implements WebMvcConfigurer {

	/**
	 * Receive service chain call signal
	 */
	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		// configuration status specify
		if(DWServiceChainEnableCondition.isEnabled()) {
			// A new handler instance is made each time Spring asks this configurer for
			// interceptors, and it is registered without path patterns.
			HandlerInterceptor serviceChainHttpRequestHandler = new DWServiceChainHttpRequestHandler();
			registry.addInterceptor(serviceChainHttpRequestHandler);
		}
	}

	/**
	 * Unlike the MVC interceptor above, this advisor is gated by the condition class when the bean
	 * is registered, not by a check made at call time.
	 */
	@Bean("dw-httpclient-aop")
	@Conditional(value = {DWServiceChainEnableCondition.class})
	public DefaultPointcutAdvisor dwHttpClientInterceptor() {
		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		// The pattern matches the public execute methods that return HttpResponse on any
		// HttpClient implementation, where + takes in every subtype, so the client interceptor
		// wraps each outgoing Apache HttpClient call.
		pointcut.setExpression(
				"within(org.apache.http.client.HttpClient+) && "
						+ "execution(public org.apache.http.HttpResponse execute(..))");
		DWHttpClientInterceptor hintInterceptor = new DWHttpClientInterceptor();
		DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
		advisor.setPointcut(pointcut);
		advisor.setAdvice(hintInterceptor);
		return advisor;
	}
}
