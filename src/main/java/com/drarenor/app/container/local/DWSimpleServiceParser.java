/*
 * Fills both local repositories from one service description, so the service appears in the
 * service list and each method can be found by name.
 */
package com.drarenor.app.container.local;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.DWServiceDefinitionParser;

import java.lang.reflect.Method;

/**
 * Registers a service and each public method of its interface in the local repositories.
 */
public class DWSimpleServiceParser implements DWServiceDefinitionParser {

	private final DWLocalHeaderRepository headerRepository;
	private final DWLocalServiceRepository serviceRepository;

	public DWSimpleServiceParser(DWLocalHeaderRepository headerRepository, DWLocalServiceRepository serviceRepository) {
		this.headerRepository = headerRepository;
		this.serviceRepository = serviceRepository;
	}

	@Override
	public void parse(DWServiceInfo serviceInfo) {
		serviceRepository.addService(serviceInfo);
		// getMethods also returns public methods inherited from super-interfaces. Each overload
		// gets its own header under the same key, and parsing a service twice adds duplicate
		// entries.
		for (Method method : serviceInfo.getServiceInterface().getMethods()) {
			headerRepository.addHeader(new DWHeader(serviceInfo, method));
		}
	}
}
