/*
 * Matches only when schedules are enabled and the mode is multi. isMultiMode is package-visible so
 * the single-mode condition can negate it.
 */
package com.drarenor.app.autoconfigure.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Schedules enabled and dwScheduleMode=multi.
 */
public class MultiScheduleModeCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return DWScheduleEnableCondition.isScheduleEnabled(context.getEnvironment())
                && isMultiMode(context.getEnvironment());
    }

    static boolean isMultiMode(Environment environment) {
        // An unset mode defaults to "single", so multi must be set explicitly. "MULTI" also
        // matches.
        return "multi".equalsIgnoreCase(environment.getProperty("dwScheduleMode", "single"));
    }

}
