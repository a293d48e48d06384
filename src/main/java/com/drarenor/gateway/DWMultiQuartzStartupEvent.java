/*
 * Starts the multi-mode Quartz scheduler from a Spring Boot command-line runner, which Spring Boot
 * calls once after the application context has started.
 */
package com.drarenor.gateway;

import com.drarenor.app.schedule.quartz.multi.MultiQuartz;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;

/**
 * Starts the multi-mode schedulers once the application has started.
 */
public class DWMultiQuartzStartupEvent implements CommandLineRunner {

	private final MultiQuartz multiQuartz;

	public DWMultiQuartzStartupEvent(MultiQuartz multiQuartz, ApplicationArguments applicationArguments) {
		this.multiQuartz = multiQuartz;
	}

	@Override
	public void run(String... args) throws Exception {
		// An exception from start() propagates out of run and makes Spring Boot abort the
		// start-up.
		multiQuartz.start();
	}
}
