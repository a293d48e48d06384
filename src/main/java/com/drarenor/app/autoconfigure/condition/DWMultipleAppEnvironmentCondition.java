/*
 * Matches only when dap.multiple-app-env is "true", ignoring case; if the property is absent,
 * Boolean.parseBoolean of null yields false, so the condition fails.
 */
package com.drarenor.app.autoconfigure.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DWMultipleAppEnvironmentCondition implements Condition {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return Boolean.parseBoolean(context.getEnvironment().getProperty("dap.multiple-app-env"));
    }
}
