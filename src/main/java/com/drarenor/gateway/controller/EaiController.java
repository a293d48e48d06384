/*
 * Serves EAI requests whose target header and parameters a filter already placed in the
 * DWServiceContext. Ordinary requests invoke the container and answer through the result handlers.
 * Fasync requests capture the headers, header and parameters, and optionally record a task. They
 * then hand the work to an executor that posts the real result back to the EAI server, and answer
 * with the request id. Every failure of an invocation goes through the EAI exception handler. The
 * fasync pool is built lazily and shared by all requests.
 */
package com.drarenor.gateway.controller;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.eai.EAIExceptionHandler;
import com.drarenor.app.eai.fasynctask.FasyncTaskService;
import com.drarenor.app.eai.serviceinstance.ServiceInstanceService;
import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.app.service.alarm.EaiCallbackArarmService;
import com.drarenor.app.service.eai.DWEAIHeader;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.gateway.filter.DWEaiServiceMethodLocateFilter;
import com.drarenor.gateway.result.DWResultHandlerList;
import com.drarenor.gateway.service.eai.EaiService;
import com.drarenor.http.client.DWHttpClient;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.ResponseEntity;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The EAI endpoints (serverHttpControllerIo=bio). eai() calls the EAI service the locate filter put
 * into the DWServiceContext; a fasync request (digi-type: fasync) is answered at once and its
 * result is sent to the EAI server afterwards, from the fasync pool when eaiFasyncTaskPoolEnable
 * is on. callback() passes a callback to its located method; syncProd() runs the sync-product
 * service: the test one for digi-action: test, else the process one.
 */
public class EaiController {

	private static Log log = LogFactory.getLog(EaiController.class);

	@Autowired
	private DWContainerContext containerContext;

	@Autowired
	private DWEAIHeaderRepository eaiHeaderRepository;

	@Autowired
	private DWResultHandlerList resultHandlerList;

	@Autowired
	@Qualifier("EAIExceptionHandler")
	private EAIExceptionHandler exceptionHandler;

	@Autowired
	@Qualifier("dw-httpclient")
	private DWHttpClient httpClient;

	@Autowired(required = false)
	private FasyncTaskService fasyncTaskService;

	@Autowired(required = false)
	private ServiceInstanceService serviceInstanceService;

	@Autowired(required = false)
	private EaiCallbackArarmService alarmService;

	/**
	 * Built on the first fasync request while the pool is enabled; it is only read and written
	 * inside the synchronized getFasyncExecutor.
	 */
	private ExecutorService fasyncPool;

	public ResponseEntity<String> eai() {
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		DWServiceContext context = DWServiceContext.getContext();
		// Any request without the fasync type is answered synchronously.
		if (!"fasync".equals(request.getHeader("digi-type")))
			return invoke(context);
		// Headers, header and parameters are captured up front because the task may run after this
		// request has finished. Repeated headers keep only the first value from getHeader.
		Map<String, String> headers = new HashMap<>();
		Collections.list(request.getHeaderNames()).forEach(name -> headers.put(name, request.getHeader(name)));
		DWEAIHeader header = (DWEAIHeader) context.getHeader();
		Map<String, Object> parameters = context.getParameters();
		// A task record is made only when FasyncTaskService is present. Otherwise taskId stays
		// null and the finish and done steps are skipped.
		String taskId = fasyncTaskService == null ? null : fasyncTaskService.create(serviceInstanceService.getInstanceId(),
				header.getEAIServiceId(), headers, DWGsonProvider.getGson().toJson(parameters));
		String reqId = request.getHeader("digi-reqid");
		// When the pool is disabled the executor is Runnable::run. The task then runs on this
		// thread, and its callback is sent before the reqid answer below.
		getFasyncExecutor().execute(() -> {
			// The task's context is filled with the captured header and parameters because invoke
			// reads them from the context it is given.
			DWServiceContext taskContext = DWServiceContext.getContext();
			taskContext.setHeader(header);
			taskContext.setParameters(parameters);
			try {
				// invoke already turns a failing call into an error answer, so the catch below
				// sees only failures of recording, sending or marking the task.
				String result = invoke(taskContext).getBody();
				// finish stores the result before the callback, and done follows only a successful
				// send. A failed send leaves the task finished but not done.
				if (taskId != null)
					fasyncTaskService.finish(taskId, result);
				EaiService.callback(httpClient, headers, result);
				if (taskId != null)
					fasyncTaskService.done(taskId);
			} catch (Exception e) {
				log.error("sending the result of fasync EAI request " + reqId + " failed", e);
				if (alarmService != null)
					alarmService.alarm(reqId, EaiService.getEaiUrl(), e);
			} finally {
				// Runs after success and failure alike.
				DWServiceContext.clear();
			}
		});
		// The immediate answer carries only {reqid}, passed through the result handlers.
		return resultHandlerList.handle(context, Collections.singletonMap("reqid", reqId));
	}

	public ResponseEntity<String> callback() {
		return invoke(DWServiceContext.getContext());
	}

	/**
	 * The service id comes from the sync-product properties rather than a locate filter, so the
	 * header and parsed body are set on the context here.
	 */
	public ResponseEntity<String> syncProd() {
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		DWServiceContext context = DWServiceContext.getContext();
		try {
			String eaiServiceId = "test".equals(request.getHeader("digi-action"))
					? DWEAIProperties.getProperties().getSyncProdProperties().getDoSrvTestServiceId()
					: DWEAIProperties.getProperties().getSyncProdProperties().getDoSrvProcessServiceId();
			DWEAIHeader header = eaiHeaderRepository.getHeader(eaiServiceId);
			// An unknown service id goes through the EAI exception handler, like a failure to read
			// the body.
			if (header == null)
				throw new DWRuntimeException("no sync product EAI service " + eaiServiceId);
			context.setHeader(header);
			context.setParameters(DWEaiServiceMethodLocateFilter.readBody(request));
		} catch (Exception e) {
			return exceptionHandler.handle(e);
		}
		return invoke(context);
	}

	/**
	 * Shared by every entry point. Exceptions from the invoked method and from the result handlers
	 * both reach the EAI exception handler.
	 */
	private ResponseEntity<String> invoke(DWServiceContext context) {
		try {
			return resultHandlerList.handle(context, containerContext.invoke(context.getHeader(), context.getParameters()));
		} catch (Exception e) {
			return exceptionHandler.handle(e);
		}
	}

	/**
	 * synchronized so that concurrent first fasync requests build only one pool. The enable flag
	 * is read on every call, so turning it off sends later tasks inline while an already built
	 * pool remains.
	 */
	private synchronized Executor getFasyncExecutor() {
		DWEAIProperties properties = DWEAIProperties.getProperties();
		if (!properties.getFasyncTaskPoolEnable())
			return Runnable::run;
		if (fasyncPool == null) {
			AtomicInteger count = new AtomicInteger();
			// The pool has a fixed size from the properties. Its threads are daemons named prefix
			// plus a counter starting at 1; for example, prefix p gives p1, p2.
			fasyncPool = Executors.newFixedThreadPool(properties.getFasyncTaskExecutorServiceThreads(),
					r -> {
						Thread thread = new Thread(r, properties.getFasyncTaskExecutorServiceThreadNamePrefix() + count.incrementAndGet());
						thread.setDaemon(true);
						return thread;
					});
		}
		return fasyncPool;
	}
}
