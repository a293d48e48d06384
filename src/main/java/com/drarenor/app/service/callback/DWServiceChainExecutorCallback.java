package com.drarenor.app.service.callback;

/**
 * Called by DWServiceChainExecutorBaseInterceptor around an outgoing call.
 *
 * @param <T> the request type of the call
 */
public interface DWServiceChainExecutorCallback<T> {

	void beforeExecute(T request);

	/**
	 * @param result what the call returned, null when it threw
	 * @param error what the call threw, null on success
	 */
	default void afterExecute(T request, Object result, Throwable error, long costMillis) {
	}
}
