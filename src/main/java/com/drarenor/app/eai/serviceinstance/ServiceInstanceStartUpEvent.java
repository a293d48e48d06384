/*
 * Spring Boot calls run once the context has started, and run registers this instance through
 * ServiceInstanceService.
 */
package com.drarenor.app.eai.serviceinstance;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;

/**
 * Records this running instance in MongoDB once the application has started.
 */
public class ServiceInstanceStartUpEvent implements CommandLineRunner {

	private final ServiceInstanceService serviceInstanceService;

	public ServiceInstanceStartUpEvent(ServiceInstanceService serviceInstanceService, ApplicationArguments applicationArguments) {
		this.serviceInstanceService = serviceInstanceService;
	}

	@Override
	public void run(String... args) throws Exception {
		// register() upserts this instance's record and starts its 30-second heartbeat; an
		// exception from it, such as a failed local host lookup, propagates out of run.
		serviceInstanceService.register();
	}
}
