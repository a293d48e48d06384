package com.drarenor.gateway.service.permission.aop;

import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.gateway.service.permission.metadata.DWAPIPermission;
import com.drarenor.gateway.service.permission.util.DWAPIPermissionUtil;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.AnnotatedElementUtils;

/**
 * Runs a @DWAPIPermission method only when the caller's tenant may use that API.
 */
public class DWAPIPermissionInterceptor implements MethodInterceptor {

	private final DWAPIPermissionUtil util;

	public DWAPIPermissionInterceptor(DWAPIPermissionUtil util) {
		this.util = util;
		// module services live in module contexts, which need a proxy creator of their own for this advice
		DWModuleSpringUtils.registerModuleConfigurationClass(ModuleProxyConfiguration.class);
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		Method method = invocation.getMethod();
		// find semantics also see the annotation on an interface or superclass method
		DWAPIPermission permission = AnnotatedElementUtils.findMergedAnnotation(
				AopUtils.getMostSpecificMethod(method, invocation.getThis().getClass()), DWAPIPermission.class);
		String api = permission.value().isEmpty() ? method.getName() : permission.value();
		util.verify(api);
		Object result = invocation.proceed();
		util.afterInvoke(api);
		return result;
	}

	@Configuration(proxyBeanMethods = false)
	public static class ModuleProxyConfiguration {

		@Bean
		public static DefaultAdvisorAutoProxyCreator dwApiPermissionProxyCreator() {
			DefaultAdvisorAutoProxyCreator creator = new DefaultAdvisorAutoProxyCreator();
			creator.setUsePrefix(true);
			creator.setAdvisorBeanNamePrefix("dw-api-permission-advisor");
			return creator;
		}
	}
}
