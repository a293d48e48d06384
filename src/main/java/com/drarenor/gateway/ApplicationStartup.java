package com.drarenor.gateway;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;

/**
 * Takes every CommandLineRunner of the program; Spring Boot runs each of them once after start,
 * so this only reports, when the application is ready, which start-up runners ran.
 */
public class ApplicationStartup implements ApplicationListener<ApplicationReadyEvent> {

	private static final Log log = LogFactory.getLog(ApplicationStartup.class);

	private final List<CommandLineRunner> runners;

	public ApplicationStartup(List<CommandLineRunner> runners) {
		this.runners = runners;
	}

	@Override
	public void onApplicationEvent(ApplicationReadyEvent event) {
		log.info("application started, start-up runners: "
				+ runners.stream().map(runner -> runner.getClass().getSimpleName()).collect(Collectors.joining(", ")));
	}
}
