package com.drarenor.gateway.filter;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.app.service.DWServiceContext;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotatedElementUtils;

/**
 * Allows anonymous calls of a located local service method marked @AllowAnonymous, on the method
 * or its type, in the service interface or its implementation.
 */
public class TokenAllowAnonymousFilter extends AllowAnonymousFilter {

	@Override
	protected boolean isAllowAnonymous(HttpServletRequest request) {
		DWHeader header = DWServiceContext.getContext().getHeader();
		if (header == null || header.getMethod() == null) {
			return false;
		}
		Class<?> type = AopUtils.getTargetClass(header.getServiceInfo().getService());
		return AnnotatedElementUtils.hasAnnotation(AopUtils.getMostSpecificMethod(header.getMethod(), type), AllowAnonymous.class)
				|| AnnotatedElementUtils.hasAnnotation(type, AllowAnonymous.class);
	}
}
