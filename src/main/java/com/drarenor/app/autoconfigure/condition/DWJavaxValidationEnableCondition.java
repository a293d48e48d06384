/*
 * Decides whether javax validation is on for the module currently being loaded, reading the
 * javaxValidationEnabled setting from that module's configuration through DWModuleConfigUtils.
 */
package com.drarenor.app.autoconfigure.condition;

import com.drarenor.app.module.DWModuleClassLoader;
import com.drarenor.app.module.DWModuleConfigUtils;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DWJavaxValidationEnableCondition implements Condition{

	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		String moduleName = DWModuleClassLoader.getCurrentModuleName();
		return isEnabled(moduleName);
	}
	
	public static boolean isEnabled(String moduleName) {
		String javaxValidationEnabled = DWModuleConfigUtils.getProperty(moduleName, "javaxValidationEnabled");
		
    	// Defaults to on: a missing value, "true", or the unreplaced placeholder
    	// "@javaxValidationEnabled@" all enable it, and only some other value such as "false"
    	// disables it.
    	return javaxValidationEnabled == null || "true".equalsIgnoreCase(javaxValidationEnabled) || "@javaxValidationEnabled@".equalsIgnoreCase(javaxValidationEnabled);
	}

}
