package com.drarenor.gateway.result;

import com.drarenor.app.service.DWServiceContext;

import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * A sign-in result (a map holding "token") is answered as by default, with the token also in the
 * "token" response header.
 */
public class DWLoginResultHandler extends DWDefaultResultHandler {

	@Override
	public boolean isSupport(DWServiceContext context, Object result) {
		return result instanceof Map && ((Map<?, ?>) result).get("token") != null;
	}

	@Override
	public ResponseEntity<String> handle(DWServiceContext context, Object result) {
		ResponseEntity<String> response = super.handle(context, result);
		return ResponseEntity.ok().headers(response.getHeaders())
				.header("token", String.valueOf(((Map<?, ?>) result).get("token"))).body(response.getBody());
	}
}
