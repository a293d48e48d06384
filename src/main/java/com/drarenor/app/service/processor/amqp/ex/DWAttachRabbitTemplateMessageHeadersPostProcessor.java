/*
 * Acts as a RabbitTemplate before-publish step that hands each outgoing message to every callback
 * in list order. The callbacks change the message object itself, and that same object is returned.
 */
package com.drarenor.app.service.processor.amqp.ex;

import com.drarenor.app.service.callback.amqp.DWAttachSpringAmqpMessageHeadersCallback;

import java.util.List;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessagePostProcessor;

/**
 * Before publishing, lets the callbacks attach the context's headers to the message.
 */
public class DWAttachRabbitTemplateMessageHeadersPostProcessor implements MessagePostProcessor {

	/**
	 * Stored as given and walked on each publish.
	 */
	private final List<DWAttachSpringAmqpMessageHeadersCallback> callbacks;

	public DWAttachRabbitTemplateMessageHeadersPostProcessor(List<DWAttachSpringAmqpMessageHeadersCallback> callbacks) {
		this.callbacks = callbacks;
	}

	@Override
	public Message postProcessMessage(Message message) {
		for(DWAttachSpringAmqpMessageHeadersCallback callback : this.callbacks) {
			// All callbacks work on the same Message. An exception from one skips the later
			// callbacks and propagates out of this post-processor.
			callback.beforeExecute(message);
		}
		// Returning the same instance lets later post-processors see what the callbacks changed.
		return message;
	}
}
