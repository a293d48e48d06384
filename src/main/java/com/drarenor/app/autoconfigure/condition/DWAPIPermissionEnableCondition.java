/*
 * Decides whether API permission control is active by resolving an integer authorization mode from
 * two properties and passing it to DWServicePermissionConfig.isApiAuthorizationEnabled.
 * getAuthorizationMode is public and static, so the same resolution can be reused outside
 * condition evaluation.
 */
package com.drarenor.app.autoconfigure.condition;

import com.drarenor.gateway.service.permission.config.DWServicePermissionConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 *该类用于检查Api权限控制是否启用
 */
public class DWAPIPermissionEnableCondition implements Condition{
	private static final String KEY_SUBSCRIPTION_PERMISSION_ON = "dap.subscription.permission.enable";

	private static final String KEY_API_PERMISSION_MODE = "dap.api.permission.mode";
	
	private static Log log = LogFactory.getLog(DWAPIPermissionEnableCondition.class);

	@Override
	public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		int authorizationMode = getAuthorizationMode(context.getEnvironment());
		return DWServicePermissionConfig.isApiAuthorizationEnabled(authorizationMode);
	}

	/**
	 * The explicit mode property wins, and the legacy boolean flag maps to mode 0 only when the
	 * mode property is absent. Example: mode unset and flag "true" gives 0 with a deprecation
	 * warning; both unset gives -1; mode "2" gives 2 whatever the flag says.
	 */
	public static int getAuthorizationMode(Environment environment) {
		String validSubscriptionPermissionString = environment.getProperty(KEY_SUBSCRIPTION_PERMISSION_ON);
		boolean validSubscriptionPermission = Boolean.parseBoolean(validSubscriptionPermissionString);
		String apiPermissionModeString = environment.getProperty(KEY_API_PERMISSION_MODE);
		int apiPermissionMode = -1;
		if(apiPermissionModeString==null && validSubscriptionPermission) {
			apiPermissionMode = 0;//繼續使用舊的參數
			log.warn(String.format("config:[%s] is deprecated, please use new config:[%s] instead!", KEY_SUBSCRIPTION_PERMISSION_ON,KEY_API_PERMISSION_MODE));
		}else if(apiPermissionModeString != null) {
			// A non-numeric value throws NumberFormatException, which propagates out of matches.
			apiPermissionMode = Integer.parseInt(apiPermissionModeString);
		}
		return apiPermissionMode;
	}

}
