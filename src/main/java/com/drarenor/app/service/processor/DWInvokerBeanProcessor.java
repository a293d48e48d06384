package com.drarenor.app.service.processor;

/**
 * Prepares beans of the kind it handles (templates, clients, factories) when they are created.
 */
public interface DWInvokerBeanProcessor {

	boolean supports(Object bean);

	void process(Object bean);
}
