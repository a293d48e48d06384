/*
 * Holds registered services in a copy-on-write list, so readers can iterate while services are
 * being added.
 */
package com.drarenor.app.container.local;

import com.drarenor.app.container.DWServiceRepository;
import com.drarenor.app.module.DWServiceInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DWLocalServiceRepository implements DWServiceRepository {

	private final List<DWServiceInfo> services = new CopyOnWriteArrayList<>();

	public void addService(DWServiceInfo serviceInfo) {
		services.add(serviceInfo);
	}

	@Override
	public List<DWServiceInfo> getServices() {
		// Returns the live list itself, so callers see later additions.
		return services;
	}
}
