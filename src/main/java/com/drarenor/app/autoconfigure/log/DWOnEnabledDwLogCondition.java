/*
 * Decides whether a DWConditionalOnEnabledDwLog-annotated bean or configuration is registered: it
 * reads the annotation's feature name and checks dw.log.<feature>.enabled, falling back to
 * dw.log.defaults.enabled, then to false.
 */
package com.drarenor.app.autoconfigure.log;

import java.util.Map;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DWOnEnabledDwLogCondition implements Condition {
	
	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		final Environment environment = context.getEnvironment();
		final Map<String, Object> attributes = metadata.getAnnotationAttributes(DWConditionalOnEnabledDwLog.class.getName());
		final String featureName = (String)attributes.get("value");
		return this.isFeatureEnabled(environment, featureName);
	}
	
	private boolean isFeatureEnabled(final Environment environment, final String featureName) {
		final String property = "dw.log." + featureName + ".enabled";
		// Example: for value "redis" with dw.log.defaults.enabled=true and no redis key, the
		// result is true; adding dw.log.redis.enabled=false makes it false. With the default value
		// "defaults", both lookups read the same key.
		final boolean defaultEnabled = environment.getProperty("dw.log.defaults.enabled", Boolean.class, false);
		return environment.getProperty(property, Boolean.class, defaultEnabled);
	}
}
