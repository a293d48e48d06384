package com.drarenor.app.module.spring;

import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.DWServiceBeanNameGenerator;
import com.drarenor.app.service.DWServiceBuilder;

import org.springframework.context.ApplicationContext;

/**
 * Takes a service from its module's context: by the bean name the generator gives, or by the
 * service interface when type lookup is on.
 */
public class DWSpringServiceBuilder implements DWServiceBuilder {

	private final boolean useTypeLookupBean;
	private final DWServiceBeanNameGenerator serviceBeanNameGenerator;

	public DWSpringServiceBuilder(boolean useTypeLookupBean, DWServiceBeanNameGenerator serviceBeanNameGenerator) {
		this.useTypeLookupBean = useTypeLookupBean;
		this.serviceBeanNameGenerator = serviceBeanNameGenerator;
	}

	@Override
	public Object build(DWServiceInfo serviceInfo) {
		ApplicationContext context = DWModuleSpringUtils.getModuleSpringContext(serviceInfo.getModuleName());
		return useTypeLookupBean ? context.getBean(serviceInfo.getServiceInterface())
				: context.getBean(serviceBeanNameGenerator.generateBeanName(serviceInfo));
	}
}
