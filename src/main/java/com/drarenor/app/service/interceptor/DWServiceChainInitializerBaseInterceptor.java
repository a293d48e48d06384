package com.drarenor.app.service.interceptor;

import com.drarenor.app.service.callback.DWServiceChainInitializer;

import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.Ordered;
import org.springframework.core.ResolvableType;

/**
 * Runs the initializers, in list order, on the argument of type T before the intercepted call is
 * handled. Ordered first, so its advisor wraps the others on the same call.
 * Create it as an anonymous subclass so that T can be read from the generic superclass.
 *
 * @param <T> the type of what arrives, looked for among the call's arguments
 * @param <I> the initializer type
 */
public abstract class DWServiceChainInitializerBaseInterceptor<T, I extends DWServiceChainInitializer<T>> implements MethodInterceptor, Ordered {

	private final List<I> initializers;

	private final Class<?> sourceType;

	public DWServiceChainInitializerBaseInterceptor(List<I> initializers) {
		this.initializers = initializers;
		this.sourceType = ResolvableType.forClass(getClass()).as(DWServiceChainInitializerBaseInterceptor.class).resolveGeneric(0);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object invoke(MethodInvocation invocation) throws Throwable {
		T source = (T) DWServiceChainExecutorBaseInterceptor.findArgument(invocation, this.sourceType);
		if(source != null) {
			for(I initializer : this.initializers) {
				initializer.initialize(source);
			}
		}
		return invocation.proceed();
	}

	@Override
	public int getOrder() {
		return HIGHEST_PRECEDENCE;
	}
}
