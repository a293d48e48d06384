/*
 * Exact complement of the multi condition among enabled schedules. Any mode other than multi,
 * including unset or misspelled values, counts as single, so exactly one of the two matches.
 */
package com.drarenor.app.autoconfigure.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Schedules enabled and dwScheduleMode is not "multi" (single is the default).
 */
public class SingleScheduleModeCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return DWScheduleEnableCondition.isScheduleEnabled(context.getEnvironment())
                && !MultiScheduleModeCondition.isMultiMode(context.getEnvironment());
    }

}
