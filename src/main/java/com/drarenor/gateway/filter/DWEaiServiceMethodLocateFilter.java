/*
 * Resolves an EAI call for the controller behind it: it reads the digi-service header, finds that
 * service in the EAI header repository, parses the JSON body into parameters, and stores the URI,
 * header and parameters in the per-request DWServiceContext before the chain continues. The static
 * locate does this work for both this filter (callback false) and the callback filter (callback
 * true). When locate fails, it writes the exception handler's answer itself and the chain stops.
 */
package com.drarenor.gateway.filter;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.eai.EAIExceptionHandler;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.google.gson.JsonParseException;
import com.mongodb.client.MongoClient;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.ResponseEntity;

/**
 * Locates the EAI service named by the request's digi-service header for the EAI controller.
 */
public class DWEaiServiceMethodLocateFilter implements Filter {

	@Autowired
	private DWEAIHeaderRepository eaiHeaderRepository;

	@Autowired
	@Qualifier("EAIExceptionHandler")
	private EAIExceptionHandler exceptionHandler;

	public DWEaiServiceMethodLocateFilter(Environment environment, MongoClient mongoClient,
			RedisTemplate<String, Object> redis, DWContainerContext containerContext) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// The chain goes on only when locate returns true; on false the error answer is already
		// written.
		if (locate((HttpServletRequest) request, (HttpServletResponse) response, eaiHeaderRepository, exceptionHandler, false))
			chain.doFilter(request, response);
	}

	/**
	 * Puts the EAI service named by digi-service into the DWServiceContext, with the body's named
	 * parameters, or for a callback with the body as the method's first parameter. Answers the EAI
	 * error form and returns false for an unknown id or an unreadable body.
	 */
	static boolean locate(HttpServletRequest request, HttpServletResponse response, DWEAIHeaderRepository repository,
			EAIExceptionHandler exceptionHandler, boolean callback) throws IOException {
		// A missing header leaves header null, so the try below treats it like an unknown id, with
		// the message "no EAI service null".
		String eaiServiceId = request.getHeader("digi-service");
		DWEAIHeader header = eaiServiceId == null ? null : repository.getHeader(eaiServiceId);
		Map<String, Object> parameters;
		// A failed lookup and an unparseable body both go through this one catch, so the caller
		// gets the EAI error form in either case.
		try {
			if (header == null)
				throw new DWRuntimeException("no EAI service " + eaiServiceId);
			// The body is read only after the service is found; reading it consumes the request's
			// input stream.
			parameters = readBody(request);
		} catch (DWRuntimeException | JsonParseException e) {
			write(response, exceptionHandler.handle(e));
			return false;
		}
		// For a callback, the whole parsed body becomes the value of the method's first parameter
		// name: with names [result] and body {"code":"ok"} the parameters are {result={code=ok}}.
		// With no names the method gets no parameters. Both maps built here are unmodifiable.
		if (callback) {
			List<String> names = header.getParameterNames();
			parameters = names.isEmpty() ? Collections.emptyMap() : Collections.singletonMap(names.get(0), parameters);
		}
		DWServiceContext context = DWServiceContext.getContext();
		// The stored URI drops the context path: /app/eai/call under context /app is stored as
		// /eai/call.
		context.setRequestURI(request.getRequestURI().substring(request.getContextPath().length()));
		context.setHeader(header);
		context.setParameters(parameters);
		return true;
	}

	/**
	 * An empty body parses to null and comes back as an empty mutable HashMap. Malformed JSON
	 * throws Gson's JsonParseException, which locate catches.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> readBody(HttpServletRequest request) throws IOException {
		String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, Object> map = DWGsonProvider.getGson().fromJson(body, Map.class);
		return map == null ? new HashMap<>() : map;
	}

	/**
	 * The status and body come from the handler's ResponseEntity; the content type is always JSON
	 * in UTF-8.
	 */
	private static void write(HttpServletResponse response, ResponseEntity<String> answer) throws IOException {
		response.setStatus(answer.getStatusCode().value());
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(answer.getBody());
	}
}
