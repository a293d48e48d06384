/*
 * Gives the bean name under which a service's implementation is looked up.
 */
package com.drarenor.app.service;

import com.drarenor.app.module.DWServiceInfo;

public interface DWServiceBeanNameGenerator {

	String generateBeanName(DWServiceInfo serviceInfo);
}
