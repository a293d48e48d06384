package com.drarenor.app.service;

import com.drarenor.app.module.DWServiceInfo;

/**
 * A service's bean is named as the service (its interface's simple name).
 */
public class DWServiceDefaultBeanNameGenerator implements DWServiceBeanNameGenerator {

	@Override
	public String generateBeanName(DWServiceInfo serviceInfo) {
		return serviceInfo.getServiceName();
	}
}
