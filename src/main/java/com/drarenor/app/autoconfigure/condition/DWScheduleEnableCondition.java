/*
 * Spring condition that loads schedule configuration only when dwScheduleEnabled is "true". The
 * static check is shared with both mode conditions.
 */
package com.drarenor.app.autoconfigure.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * schedule enable
 */
public class DWScheduleEnableCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return isScheduleEnabled(context.getEnvironment());
    }

    public static boolean isScheduleEnabled(Environment environment) {
        String scheduleEnabled = environment.getProperty("dwScheduleEnabled", "false");
        // A missing property defaults to "false". "TRUE" matches, while "yes" or "1" do not.
        return scheduleEnabled.equalsIgnoreCase("true");
    }

}
