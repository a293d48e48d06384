/*
 * Strategy for one form of answer: isSupport decides whether it applies, handle builds the
 * response.
 */
package com.drarenor.gateway.result;

import com.drarenor.app.service.DWServiceContext;

import org.springframework.http.ResponseEntity;

public interface DWResultHandler {

	boolean isSupport(DWServiceContext context, Object result);

	ResponseEntity<String> handle(DWServiceContext context, Object result);
}
