package com.drarenor.app.dao.config;

import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.json.gson.DWGsonProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * The two beans other configurations wait for: the DAO properties and the JSON provider.
 */
@Configuration
public class DWDaoAutoConfiguration {

	@Bean("dw-dao-properties")
	public DWDaoProperties daoProperties(Environment environment) {
		return new DWDaoProperties(environment);
	}

	@Bean("dw-json-config")
	public DWGsonProvider gsonProvider() {
		return new DWGsonProvider();
	}

}
