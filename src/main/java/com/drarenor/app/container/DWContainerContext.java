/*
 * Connects header lookup to a chain of invocation processors. getHeader turns names and parameters
 * into a DWHeader, and invoke passes that header and the same parameters down the chain. A caller
 * uses the two in that order. refresh delegates to the lookup processor.
 */
package com.drarenor.app.container;

import com.drarenor.app.service.DWServiceLookupProcessor;

import java.util.Map;

/**
 * The service container: locates a service method and calls it through the invocation
 * processors, in order.
 */
public class DWContainerContext {

	private final DWHeaderRepositoryList headerRepository;
	private final DWServiceRepositoryList serviceRepository;
	private final DWServiceInvocationProcessor[] invocationProcessors;
	private final DWServiceLookupProcessor lookupProcessor;

	public DWContainerContext(DWHeaderRepositoryList headerRepository, DWServiceRepositoryList serviceRepository,
			DWServiceInvocationProcessor[] invocationProcessors, DWServiceLookupProcessor lookupProcessor) {
		this.headerRepository = headerRepository;
		this.serviceRepository = serviceRepository;
		this.invocationProcessors = invocationProcessors;
		this.lookupProcessor = lookupProcessor;
	}

	/**
	 * Looks up the services, filling the repositories.
	 */
	public void refresh() {
		lookupProcessor.lookup();
	}

	public DWServiceRepositoryList getServiceRepository() {
		return serviceRepository;
	}

	public DWHeader getHeader(String moduleName, String serviceName, String methodName, Map<String, Object> parameters) {
		return headerRepository.getHeader(moduleName, serviceName, methodName, parameters);
	}

	public Object invoke(DWHeader header, Map<String, Object> parameters) throws Exception {
		return invoke(0, header, parameters);
	}

	/**
	 * Recursive chain: the processor at index gets a Callable that runs the chain from index + 1.
	 * With two processors, the first calls next to reach the second, and the second's next returns
	 * null. A processor that does not call next ends the chain with its own result.
	 */
	private Object invoke(int index, DWHeader header, Map<String, Object> parameters) throws Exception {
		if (index == invocationProcessors.length) {
			// This is also the result when the processor array is empty.
			return null;
		}
		return invocationProcessors[index].invoke(header, parameters, () -> invoke(index + 1, header, parameters));
	}
}
