package com.drarenor.app.service.processor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * Applies each registered DWInvokerBeanProcessor, in registration order, to every bean it
 * supports, before the bean is initialized.
 */
public class DWInvokerBeanContainerBeanProcessor implements BeanPostProcessor {

	private final List<DWInvokerBeanProcessor> processors = new ArrayList<>();

	public void registerProcessor(DWInvokerBeanProcessor processor) {
		this.processors.add(processor);
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) {
		for(DWInvokerBeanProcessor processor : this.processors) {
			if(processor.supports(bean)) {
				processor.process(bean);
			}
		}
		return bean;
	}
}
