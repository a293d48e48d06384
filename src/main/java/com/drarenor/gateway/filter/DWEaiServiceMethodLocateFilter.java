package com.drarenor.gateway.filter;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.eai.EAIExceptionHandler;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.gateway.result.DWEAIResultHandler;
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
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.ResponseEntity;

/**
 * Locates the EAI service named by the request's digi-service header and puts it, with the named
 * parameters of the JSON body, into the DWServiceContext. An unknown id or unreadable body is
 * answered in the EAI error form. With Redis, a fasync request whose digi-reqid was already taken
 * (within eaiRedisKeyExpireTime seconds) is answered as taken without running again.
 */
public class DWEaiServiceMethodLocateFilter implements Filter {

	@Autowired
	private DWEAIHeaderRepository eaiHeaderRepository;

	@Autowired
	@Qualifier("EAIExceptionHandler")
	private EAIExceptionHandler exceptionHandler;

	private final RedisTemplate<String, Object> redis;

	public DWEaiServiceMethodLocateFilter(Environment environment, MongoClient mongoClient,
			RedisTemplate<String, Object> redis, DWContainerContext containerContext) {
		this.redis = redis;
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String eaiServiceId = httpRequest.getHeader("digi-service");
		DWEAIHeader header = eaiServiceId == null ? null : eaiHeaderRepository.getHeader(eaiServiceId);
		if (header == null) {
			write(httpResponse, exceptionHandler.handle(new DWRuntimeException("no EAI service " + eaiServiceId)));
			return;
		}
		Map<String, Object> body;
		try {
			body = readBody(httpRequest);
		} catch (JsonParseException e) {
			write(httpResponse, exceptionHandler.handle(e));
			return;
		}
		String reqId = httpRequest.getHeader("digi-reqid");
		if (redis != null && reqId != null && "fasync".equals(httpRequest.getHeader("digi-type"))
				&& !Boolean.TRUE.equals(redis.opsForValue().setIfAbsent("eai:fasync:" + reqId, eaiServiceId,
						DWEAIProperties.getProperties().getRedisKeyExpireTime(), TimeUnit.SECONDS))) {
			write(httpResponse, ResponseEntity.ok(DWEAIResultHandler.output(Collections.singletonMap("reqid", reqId))));
			return;
		}
		locate(httpRequest, header, body);
		chain.doFilter(request, response);
	}

	static void locate(HttpServletRequest request, DWEAIHeader header, Map<String, Object> parameters) {
		DWServiceContext context = DWServiceContext.getContext();
		context.setRequestURI(request.getRequestURI().substring(request.getContextPath().length()));
		context.setHeader(header);
		context.setParameters(parameters);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> readBody(HttpServletRequest request) throws IOException {
		String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, Object> map = DWGsonProvider.getGson().fromJson(body, Map.class);
		return map == null ? new HashMap<>() : map;
	}

	static void write(HttpServletResponse response, ResponseEntity<String> answer) throws IOException {
		response.setStatus(answer.getStatusCode().value());
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(answer.getBody());
	}
}
