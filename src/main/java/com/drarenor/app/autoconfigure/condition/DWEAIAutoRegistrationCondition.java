/*
 * Matches only when the eaiAutoRegistrationEnable property is "true", ignoring case; a missing
 * property or any other value parses to false, so the guarded configuration stays off.
 */
package com.drarenor.app.autoconfigure.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DWEAIAutoRegistrationCondition implements Condition {
    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return Boolean.parseBoolean(context.getEnvironment().getProperty("eaiAutoRegistrationEnable"));
    }
}
