/*
 * Static helper that fetches every bean of a type from a bean factory and sorts them by Spring
 * order annotations or the Ordered interface.
 */
package com.drarenor.app.autoconfigure;

import java.util.ArrayList;
import java.util.List;

import org.springframework.aop.scope.ScopedProxyUtils;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;

public class DWAutoConfigureUtils {

	DWAutoConfigureUtils() {
	}

	public static <T> List<T> getOrderedBeansOfType(ConfigurableListableBeanFactory beanFactory, Class<T> type) {
		List<T> beans = new ArrayList<>();
		String[] names = beanFactory.getBeanNamesForType(type, true, false);
		for (String name : names) {
			// Scoped-proxy target names are skipped, so a scoped bean is added once through its
			// proxy rather than twice.
			if (!ScopedProxyUtils.isScopedTarget(name)) {
				T bean = beanFactory.getBean(name, type);
				beans.add(bean);
			}
		}
		beans.sort((o1,o2) -> AnnotationAwareOrderComparator.INSTANCE.compare(o1,o2));
		return beans;
	}

}
