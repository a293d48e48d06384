package com.drarenor.app.module;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.container.DWServiceInvocationProcessor;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Calls the located method on the module's service, inside the module: the module's class loader
 * is the thread's context class loader during the call. Named parameters are converted to the
 * method's parameter types; a missing one is null.
 */
public class DWModuleServiceInvocationProcessor implements DWServiceInvocationProcessor {

	@Override
	public Object invoke(DWHeader header, Map<String, Object> parameters, Callable<Object> next) throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader original = thread.getContextClassLoader();
		thread.setContextClassLoader(DWModuleClassLoader.getModuleClassLoader(header.getModuleName()));
		try {
			Gson gson = DWGsonProvider.getGson();
			Method method = header.getMethod();
			Parameter[] methodParameters = method.getParameters();
			Object[] args = new Object[methodParameters.length];
			for (int i = 0; i < args.length; i++) {
				Object value = parameters.get(methodParameters[i].getName());
				args[i] = gson.fromJson(gson.toJsonTree(value), methodParameters[i].getParameterizedType());
			}
			return method.invoke(header.getServiceInfo().getService(), args);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		} finally {
			thread.setContextClassLoader(original);
		}
	}
}
