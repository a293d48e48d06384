/*
 * Starts the leader-election Quartz scheduler from a Spring Boot command-line runner, which Spring
 * Boot calls once after the application context has started.
 */
package com.drarenor.gateway;

import com.drarenor.app.schedule.leaderelection.LeaderElectionQuartz;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;

/**
 * Starts the single-mode scheduler once the application has started.
 */
public class DWQuartzStartupEvent implements CommandLineRunner {

	private final LeaderElectionQuartz leaderElectionQuartz;

	public DWQuartzStartupEvent(LeaderElectionQuartz leaderElectionQuartz, ApplicationArguments applicationArguments) {
		this.leaderElectionQuartz = leaderElectionQuartz;
	}

	@Override
	public void run(String... args) throws Exception {
		// An exception from start() propagates out of run, and Spring Boot then aborts the
		// application start.
		leaderElectionQuartz.start();
	}
}
