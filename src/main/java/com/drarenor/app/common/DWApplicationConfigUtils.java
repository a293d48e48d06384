package com.drarenor.app.common;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.Environment;

/**
 * Reads the program's properties statically. Registered as an EnvironmentPostProcessor, so the
 * environment is known before any condition is evaluated.
 */
public class DWApplicationConfigUtils implements EnvironmentPostProcessor {

	private static Environment environment;

	@Override
	public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
		DWApplicationConfigUtils.environment = environment;
	}

	public static String getProperty(String key) {
		return environment.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return environment.getProperty(key, defaultValue);
	}
}
