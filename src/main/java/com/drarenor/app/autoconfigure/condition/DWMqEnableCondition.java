/*
 * Spring condition driven by the dwMqEnabled environment property. It matches only when the value
 * is a case-insensitive "true", and a missing property counts as "false".
 */
package com.drarenor.app.autoconfigure.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * mq enable
 */
public class DWMqEnableCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return isMqEnabled(context.getEnvironment());
    }

    /**
     * Being public and static, this lets code holding only an Environment apply the same test
     * outside condition evaluation.
     */
    public static boolean isMqEnabled(Environment environment) {
        String mqEnabled = environment.getProperty("dwMqEnabled", "false");
        return mqEnabled.equalsIgnoreCase("true");
    }

}
