/*
 * Shared by both gateway controllers. It invokes, through the container, the method whose header
 * and parameters the DWServiceContext holds, then formats the result with the result handlers. Any
 * exception becomes a JSON StandardExceptionOutput body.
 */
package com.drarenor.gateway.controller;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.gateway.output.StandardExceptionOutput;
import com.drarenor.gateway.result.DWResultHandlerList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.server.ResponseStatusException;

/**
 * Calls the method located in the DWServiceContext and answers through the result handlers; a
 * failure answers a StandardExceptionOutput error with status 500 (or a ResponseStatusException's).
 */
public class ServiceInvoker {

	@Autowired
	private DWContainerContext containerContext;

	@Autowired
	private DWResultHandlerList resultHandlerList;

	public ResponseEntity<String> invoke() {
		DWServiceContext context = DWServiceContext.getContext();
		try {
			// Invocation and result handling are both inside the try, so a failing result handler
			// also yields the error answer.
			Object result = containerContext.invoke(context.getHeader(), context.getParameters());
			return resultHandlerList.handle(context, result);
		} catch (Exception e) {
			// A ResponseStatusException keeps its own code; for example, one created with 404
			// answers 404. Every other exception answers 500.
			int status = e instanceof ResponseStatusException ? ((ResponseStatusException) e).getStatusCode().value()
					: HttpStatus.INTERNAL_SERVER_ERROR.value();
			return ResponseEntity.status(status).contentType(MediaType.APPLICATION_JSON).body(StandardExceptionOutput.getOutput(status, e));
		}
	}
}
