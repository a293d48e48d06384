package com.drarenor.app.service.callback;

import org.springframework.core.Ordered;

/**
 * Prepares the DWServiceContext from an arriving request or message before it is handled.
 * Initializers run in {@link Ordered} order.
 *
 * @param <T> the type of what arrives
 */
public interface DWServiceChainInitializer<T> extends Ordered {

	void initialize(T source);

	@Override
	default int getOrder() {
		return 0;
	}
}
