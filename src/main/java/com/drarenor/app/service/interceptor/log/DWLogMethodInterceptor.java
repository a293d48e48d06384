package com.drarenor.app.service.interceptor.log;

import com.drarenor.app.log.service.DapLogService;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.core.env.Environment;

/**
 * Writes one DapLogService record per intercepted call: what was called, how long it took and
 * whether it threw.
 */
public abstract class DWLogMethodInterceptor implements MethodInterceptor {

	protected final Environment environment;

	private final String type;

	protected DWLogMethodInterceptor(Environment environment, String type) {
		this.environment = environment;
		this.type = type;
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		if(!isLogged(invocation.getMethod())) {
			return invocation.proceed();
		}
		long start = System.currentTimeMillis();
		Throwable error = null;
		try {
			return invocation.proceed();
		} catch(Throwable e) {
			error = e;
			throw e;
		} finally {
			DapLogService.log(this.environment.getProperty("appId"), this.type, describe(invocation), System.currentTimeMillis() - start, error);
		}
	}

	protected boolean isLogged(Method method) {
		return true;
	}

	/**
	 * Class and method called, followed by the first String argument (the SQL, key, collection,
	 * exchange...) when there is one.
	 */
	protected String describe(MethodInvocation invocation) {
		Method method = invocation.getMethod();
		String target = method.getDeclaringClass().getSimpleName() + "." + method.getName();
		for(Object argument : invocation.getArguments()) {
			if(argument instanceof String) {
				return target + " " + argument;
			}
		}
		return target;
	}
}
