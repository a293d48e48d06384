/*
 * Spring Boot calls run once the application context has started, and run hands straight off to
 * CompensationService.compensate(); any exception from it propagates out of run back to Spring
 * Boot.
 */
package com.drarenor.app.eai.fasynctask.compensation;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;

/**
 * Runs the fasync task compensation once the application has started.
 */
public class CompensationStartUpEvent implements CommandLineRunner {

	private final CompensationService compensationService;

	public CompensationStartUpEvent(CompensationService compensationService, ApplicationArguments applicationArguments) {
		this.compensationService = compensationService;
	}

	@Override
	public void run(String... args) throws Exception {
		compensationService.compensate();
	}
}
