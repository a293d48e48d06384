package com.drarenor.app.autoconfigure.merge.processor;

import com.drarenor.app.merge.DWSourceAppAwareUtils;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * Replaces each properties bean that a wrapper processor supports by its source-app-aware wrapper.
 * It also hands the environment to DWSourceAppAwareUtils, which reads the merged apps from it.
 */
public class DWSourceAppAwarePropertiesContainerBeanProcessor implements BeanPostProcessor, EnvironmentAware {

	private final List<DWSourceAppAwarePropertiesWrapperProcessor> processors;

	public DWSourceAppAwarePropertiesContainerBeanProcessor(List<DWSourceAppAwarePropertiesWrapperProcessor> processors) {
		this.processors = processors;
	}

	@Override
	public void setEnvironment(Environment environment) {
		DWSourceAppAwareUtils.setEnvironment(environment);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		for (DWSourceAppAwarePropertiesWrapperProcessor processor : processors) {
			if (processor.supports(bean)) {
				return processor.wrapper(bean);
			}
		}
		return bean;
	}
}
