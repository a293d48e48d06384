package com.drarenor.app.autoconfigure;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * The RedissonClient of the platform, a single server at spring.data.redis.host/port. Dropped by
 * DWAutoConfigurationManagementImportFilter when no Redis host or url is set.
 */
@Configuration
public class DWRedisAutoConfiguration {

	@Bean(destroyMethod = "shutdown")
	@ConditionalOnMissingBean(RedissonClient.class)
	public RedissonClient redisson(Environment environment) {
		Config config = new Config();
		config.useSingleServer().setAddress("redis://" + environment.getProperty("spring.data.redis.host")
				+ ":" + environment.getProperty("spring.data.redis.port", "6379"));
		return Redisson.create(config);
	}
}
