package com.drarenor.app.serviceclient.mq;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;

/**
 * Starts the MQ client once the application has started.
 */
public class DWMqStartupEvent implements CommandLineRunner {

	private final DWMq mq;

	public DWMqStartupEvent(DWMq mq, ApplicationArguments applicationArguments) {
		this.mq = mq;
	}

	@Override
	public void run(String... args) throws Exception {
		mq.start();
	}
}
