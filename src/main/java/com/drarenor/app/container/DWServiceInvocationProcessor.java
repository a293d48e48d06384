package com.drarenor.app.container;

import java.util.Map;
import java.util.concurrent.Callable;

public interface DWServiceInvocationProcessor {

	/**
	 * Calls the located method, or leaves it to the next processor (next.call()).
	 */
	Object invoke(DWHeader header, Map<String, Object> parameters, Callable<Object> next) throws Exception;
}
