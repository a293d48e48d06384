/*
 * Restricts logging of an intercepted RabbitTemplate to its publishing methods and records them
 * under the type "rabbitmq-producer".
 */
package com.drarenor.app.service.interceptor.log;

import java.lang.reflect.Method;

import org.springframework.core.env.Environment;

/**
 * Logs the publishing calls of a RabbitTemplate (send..., convert...).
 */
public class DWRabbitmqProducerLogInterceptor extends DWLogMethodInterceptor {

	public DWRabbitmqProducerLogInterceptor(Environment environment) {
		super(environment, "rabbitmq-producer");
	}

	@Override
	protected boolean isLogged(Method method) {
		// Other calls proceed unlogged. describe still uses the first String argument, which for
		// convertAndSend(exchange, routingKey, message) is the exchange.
		return method.getName().startsWith("send") || method.getName().startsWith("convert");
	}
}
