/*
 * Decides which auto-configuration candidates are skipped, based on connection properties read
 * once when the Environment is injected. setEnvironment fills an exclusion list of class names,
 * and match then marks each candidate false if its name is in that list. Order matters: match
 * called before setEnvironment excludes nothing. A group is dropped only when every property that
 * could configure it is null or empty. The Redisson auto-configuration is excluded whatever the
 * settings.
 */
package com.drarenor.app.autoconfigure;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.autoconfigure.AutoConfigurationImportFilter;
import org.springframework.boot.autoconfigure.AutoConfigurationMetadata;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;

/**
 * 自定義自動配置過濾器, 會讓自動配置的特定類別被忽略掉
 *
 */
public class DWAutoConfigurationManagementImportFilter implements AutoConfigurationImportFilter, EnvironmentAware {

	/**
	 * Filled only by setEnvironment and read by match; while it is empty, every candidate passes.
	 */
	private List<String> excludeAutoConfigurations = new ArrayList<>();

	@Override
	public boolean[] match(String[] autoConfigurationClasses, AutoConfigurationMetadata autoConfigurationMetadata) {

		boolean[] matches = new boolean[autoConfigurationClasses.length];
		for(int i = 0; i < autoConfigurationClasses.length; i++) {

			matches[i] = !(this.excludeAutoConfigurations.contains(autoConfigurationClasses[i]));
		}

		return matches;
	}

	@Override
	public void setEnvironment(Environment environment) {

		String fasyncMongoUrl = environment.getProperty("fasyncMongoUrl");
		String fasyncMongoCluster = environment.getProperty("fasyncMongoCluster");
		// Both Mongo settings must be absent or empty to drop it; for example, an empty URL with a
		// non-empty cluster value keeps the configuration.
		boolean removeFasyncMongoAutoConfiguration = (fasyncMongoUrl == null || fasyncMongoUrl.isEmpty())
				&& (fasyncMongoCluster == null || fasyncMongoCluster.isEmpty());
		if(removeFasyncMongoAutoConfiguration) {
			this.excludeAutoConfigurations.add("com.drarenor.app.autoconfigure.DWFasyncMongoAutoConfiguration");
		}

		String springDbUrl = environment.getProperty("spring.datasource.url");
		if(springDbUrl == null || springDbUrl.isEmpty()) {
			this.excludeAutoConfigurations.add("com.alibaba.druid.spring.boot3.autoconfigure.DruidDataSourceAutoConfigure");
		}

		String springRedisUrl = environment.getProperty("spring.data.redis.url");
		String springRedisHost = environment.getProperty("spring.data.redis.host");
		// Either a Redis URL or a host keeps all four Redis-related configurations below; only
		// when both are absent are they removed together.
		boolean removeRedisHealthIndicator = (springRedisUrl == null || springRedisUrl.isEmpty())
				&& (springRedisHost == null || springRedisHost.isEmpty());
		if(removeRedisHealthIndicator) {
			this.excludeAutoConfigurations.add("org.springframework.boot.actuate.autoconfigure.redis.RedisHealthIndicatorAutoConfiguration");
			this.excludeAutoConfigurations.add("com.drarenor.app.autoconfigure.DapRedisTemplateAutoConfiguration");
			this.excludeAutoConfigurations.add("com.drarenor.app.autoconfigure.DWRedisAutoConfiguration");
			this.excludeAutoConfigurations.add("org.springframework.boot.autoconfigure.data.redis.RedisAutoConfiguration");
		}

		String springRabbitHost = environment.getProperty("spring.rabbitmq.host");
		if(springRabbitHost == null || springRabbitHost.isEmpty()) {
			this.excludeAutoConfigurations.add("org.springframework.boot.autoconfigure.amqp.RabbitAutoConfiguration");
		}

		// 停止自动引入redisson自动配置
		this.excludeAutoConfigurations.add("org.redisson.spring.starter.RedissonAutoConfiguration");
	}
}
