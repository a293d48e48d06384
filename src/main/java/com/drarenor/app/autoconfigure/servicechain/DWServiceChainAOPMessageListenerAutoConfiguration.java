/*
 * Registers an AOP advisor that puts DWMessageListenerInterceptor around every Spring AMQP
 * listener's onMessage call, but only when DWServiceChainEnableCondition matches.
 */
package com.drarenor.app.autoconfigure.servicechain;

import com.drarenor.app.autoconfigure.condition.DWServiceChainEnableCondition;
import com.drarenor.app.service.interceptor.amqp.DWMessageListenerInterceptor;

import org.springframework.aop.aspectj.AspectJExpressionPointcut;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;

@Configuration
@Conditional(value = {DWServiceChainEnableCondition.class})
public class DWServiceChainAOPMessageListenerAutoConfiguration {

	@Bean(value = "dw-messagelistener-aop")
	public DefaultPointcutAdvisor dwMessageListenerInterceptor() {
		AspectJExpressionPointcut pointcut = new AspectJExpressionPointcut();
		// 所有 org.springframework.amqp.core.MessageListener 的子類別
		pointcut.setExpression(
				"within(org.springframework.amqp.core.MessageListener+) && "
						+ "execution(public * onMessage(org.springframework.amqp.core.Message, ..))");
		// A single interceptor instance is shared by every proxied listener.
		DWMessageListenerInterceptor interceptor = new DWMessageListenerInterceptor();
		DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
		advisor.setPointcut(pointcut);
		advisor.setAdvice(interceptor);
		return advisor;
	}

}
