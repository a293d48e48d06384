package com.drarenor.http.client;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Registers the shared DWHttpClient ("dw-httpclient") that EAI registration and callbacks use.
 */
@Configuration
public class DWHttpClientAutoConfiguration {

	@Bean("dw-httpclient")
	@ConditionalOnMissingBean(DWHttpClient.class)
	public DWHttpClient dwHttpClient() {
		return new DWHttpClient();
	}
}
