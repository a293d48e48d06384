/*
 * Implements authenticate for AuthenticationFilter. It reads the token header, has the
 * tokenManager TokenService verify it, and on success stores the verified caller JSON through
 * DWSecurityContextInitFilter.setCaller. It returns null for success and an error message
 * otherwise.
 */
package com.drarenor.gateway.filter;

import com.drarenor.gateway.service.permission.DWSecurityContextInitFilter;
import com.drarenor.gateway.token.TokenService;
import com.google.gson.JsonObject;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Authenticates by the "token" header, checked by the tokenManager against IAM; the verified
 * caller goes into the security context.
 */
public class TokenFilter extends AuthenticationFilter {

	public static final String HEADER_TOKEN = "token";

	@Autowired
	@Qualifier("tokenManager")
	private TokenService tokenService;

	@Override
	protected String authenticate(HttpServletRequest request) {
		String token = request.getHeader(HEADER_TOKEN);
		// A missing header and an empty one get the same answer.
		if (token == null || token.isEmpty()) {
			return "token is missing";
		}
		JsonObject caller = tokenService.verify(token);
		// A null result from verify means the token was rejected.
		if (caller == null) {
			return "token is invalid";
		}
		// This call is made only after verification succeeds, so a rejected token never reaches
		// it.
		DWSecurityContextInitFilter.setCaller(caller);
		return null;
	}
}
