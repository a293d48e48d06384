/*
 * Dispatches a service result through an ordered handler list, which setHandlers must supply
 * before first use.
 */
package com.drarenor.gateway.result;

import com.drarenor.app.service.DWServiceContext;

import java.util.List;

import org.springframework.http.ResponseEntity;

/**
 * Answers a result with the first handler that supports it.
 */
public class DWResultHandlerList {

	private List<DWResultHandler> handlers;

	public void setHandlers(List<DWResultHandler> handlers) {
		this.handlers = handlers;
	}

	public ResponseEntity<String> handle(DWServiceContext context, Object result) {
		// List order decides; with no supporting handler findFirst is empty and get throws
		// NoSuchElementException.
		return handlers.stream().filter(handler -> handler.isSupport(context, result)).findFirst().get().handle(context, result);
	}
}
