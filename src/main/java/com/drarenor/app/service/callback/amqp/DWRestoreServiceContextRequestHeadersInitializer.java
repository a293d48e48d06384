/*
 * For each registered provider, looks up a message header under that provider's name and hands any
 * non-null value to the provider to restore into the current context.
 */
package com.drarenor.app.service.callback.amqp;

import com.drarenor.app.service.DWServiceChainDataProviderManager;
import com.drarenor.app.service.callback.DWServiceChainDataProvider;
import com.drarenor.app.service.callback.DWServiceChainInitializer;

import org.springframework.amqp.core.Message;

/**
 * Puts the attached headers of a received message back into the DWServiceContext.
 */
public class DWRestoreServiceContextRequestHeadersInitializer implements DWServiceChainInitializer<Message> {

	/**
	 * The manager's list is read on every message, so providers registered after construction are
	 * included.
	 */
	private final DWServiceChainDataProviderManager dataProviderManager;

	public DWRestoreServiceContextRequestHeadersInitializer(DWServiceChainDataProviderManager dataProviderManager) {
		this.dataProviderManager = dataProviderManager;
	}

	@Override
	public void initialize(Message message) {
		for(DWServiceChainDataProvider provider : this.dataProviderManager.getDataProviders()) {
			Object data = message.getMessageProperties().getHeader(provider.getName());
			// A header the message lacks is skipped, and the provider's current value stays as it
			// is.
			if(data != null) {
				provider.restoreData(data);
			}
		}
	}
}
