package com.drarenor.app.service.callback.amqp;

import com.drarenor.app.service.callback.DWServiceChainDataProvider;
import com.drarenor.app.service.callback.DWServiceChainExecutorCallback;

import java.util.List;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;

/**
 * Copies the providers' data of the current context onto a message about to be published,
 * leaving headers the sender set alone.
 */
public class DWAttachSpringAmqpMessageHeadersCallback implements DWServiceChainExecutorCallback<Message> {

	private final List<DWServiceChainDataProvider> dataProviders;

	public DWAttachSpringAmqpMessageHeadersCallback(List<DWServiceChainDataProvider> dataProviders) {
		this.dataProviders = dataProviders;
	}

	@Override
	public void beforeExecute(Message message) {
		MessageProperties properties = message.getMessageProperties();
		for(DWServiceChainDataProvider provider : this.dataProviders) {
			Object data = provider.getData();
			if(data != null && properties.getHeader(provider.getName()) == null) {
				properties.setHeader(provider.getName(), data.toString());
			}
		}
	}
}
