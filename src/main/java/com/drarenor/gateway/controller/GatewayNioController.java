package com.drarenor.gateway.controller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;

/**
 * The default gateway controller (serverHttpControllerIo=nio or unset). Both routes answer the call that the locate
 * filters put into the DWServiceContext.
 */
public class GatewayNioController {

	@Autowired
	private ServiceInvoker serviceInvoker;

	public ResponseEntity<String> execute() {
		return serviceInvoker.invoke();
	}

	public ResponseEntity<String> restful() {
		return serviceInvoker.invoke();
	}
}
