package com.drarenor.app.service.interceptor;

import com.drarenor.app.service.callback.DWServiceChainExecutorCallback;

import java.util.List;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.ResolvableType;

/**
 * Runs the callbacks around an intercepted outgoing call that takes a request of type T.
 * Create it as an anonymous subclass so that T can be read from the generic superclass.
 *
 * @param <T> the request type looked for among the call's arguments
 * @param <C> the callback type
 */
public abstract class DWServiceChainExecutorBaseInterceptor<T, C extends DWServiceChainExecutorCallback<? super T>> implements MethodInterceptor {

	private final List<C> callbacks;

	private final Class<?> requestType;

	public DWServiceChainExecutorBaseInterceptor(List<C> callbacks) {
		this.callbacks = callbacks;
		this.requestType = ResolvableType.forClass(getClass()).as(DWServiceChainExecutorBaseInterceptor.class).resolveGeneric(0);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object invoke(MethodInvocation invocation) throws Throwable {
		T request = (T) findArgument(invocation, this.requestType);
		if(request == null || this.callbacks.isEmpty()) {
			return invocation.proceed();
		}
		for(C callback : this.callbacks) {
			callback.beforeExecute(request);
		}
		long start = System.currentTimeMillis();
		Object result = null;
		Throwable error = null;
		try {
			result = invocation.proceed();
			return result;
		} catch(Throwable e) {
			error = e;
			throw e;
		} finally {
			long cost = System.currentTimeMillis() - start;
			for(C callback : this.callbacks) {
				callback.afterExecute(request, result, error, cost);
			}
		}
	}

	/**
	 * The first argument of the call that is of the given type; null when none is.
	 */
	public static Object findArgument(MethodInvocation invocation, Class<?> type) {
		for(Object argument : invocation.getArguments()) {
			if(type.isInstance(argument)) {
				return argument;
			}
		}
		return null;
	}
}
