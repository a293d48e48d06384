package com.drarenor.app.service.callback;

/**
 * One piece of the DWServiceContext that travels with outgoing calls under a header name.
 */
public interface DWServiceChainDataProvider {

	String getName();

	/**
	 * The value in the current context; null when there is none.
	 */
	Object getData();

	/**
	 * Puts a value that arrived with a request or message into the current context.
	 */
	void restoreData(Object data);
}
