/*
 * Filters Spring Boot auto-configuration candidates using the injected Environment: each match
 * call builds a fresh exclusion set, adding the JDBC data source auto-configuration when the
 * database URL is reported empty and Quartz when scheduling is reported off. It then approves
 * every candidate not in that set. setEnvironment must run before match.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.autoconfigure.condition.DWDbEnableCondition;
import com.drarenor.app.autoconfigure.condition.DWScheduleEnableCondition;

import java.util.HashSet;
import java.util.Set;

import org.springframework.boot.autoconfigure.AutoConfigurationImportFilter;
import org.springframework.boot.autoconfigure.AutoConfigurationMetadata;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 自定義自動配置過濾器, 會讓自動配置的特定類別被忽略掉
 */
public class DWAutoConfigurationImportFilter implements AutoConfigurationImportFilter, EnvironmentAware  {
	private Environment environment;
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}
	public boolean[] match(String[] autoConfigurationClasses,
						   AutoConfigurationMetadata autoConfigurationMetadata) {
		Set<String> excludeAutoConfiguration = new HashSet<>();

		if(DWDbEnableCondition.isDbUrlEmpty(environment)) {
			excludeAutoConfiguration.add("org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration");
		}

		if(DWScheduleEnableCondition.isScheduleEnabled(environment) == false) {
			excludeAutoConfiguration.add("org.springframework.boot.autoconfigure.quartz.QuartzAutoConfiguration");
		}

		boolean[] matches = new boolean[autoConfigurationClasses.length];
		for(int i=0;i < autoConfigurationClasses.length;i++) {
			// The result is parallel to the input, so index i is false only when candidate i is
			// one of the excluded names.
			matches[i] = !(excludeAutoConfiguration.contains(autoConfigurationClasses[i]));
		}

		return matches;
	}
}
