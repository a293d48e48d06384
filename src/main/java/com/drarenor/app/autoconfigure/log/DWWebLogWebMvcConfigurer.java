/*
 * Adds a DWWebLogHandlerInterceptor to Spring MVC, but only when dw.log.web.enabled, or the
 * dw.log.defaults.enabled fallback, is true.
 */
package com.drarenor.app.autoconfigure.log;

import com.drarenor.app.service.interceptor.log.DWWebLogHandlerInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * WebMvc 設定
 */
@Configuration
@DWConditionalOnEnabledDwLog("web")
public class DWWebLogWebMvcConfigurer implements WebMvcConfigurer {
	
	@Autowired
	private Environment environment;
	
	@Override
	public void addInterceptors(final InterceptorRegistry registry) {
		final HandlerInterceptor logHandlerInterceptor = new DWWebLogHandlerInterceptor(this.environment);
		// No path patterns are added, so the interceptor applies to every handler Spring MVC maps.
		registry.addInterceptor(logHandlerInterceptor);
	}
}
