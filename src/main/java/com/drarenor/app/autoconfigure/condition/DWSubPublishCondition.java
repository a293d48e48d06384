/*
 * Spring condition that matches only when the distributedScheduleEnable and
 * distributedScheduleWorker properties, read through DWApplicationConfigUtils rather than the
 * condition context, both parse as true.
 */
package com.drarenor.app.autoconfigure.condition;

import com.drarenor.app.common.DWApplicationConfigUtils;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DWSubPublishCondition implements Condition {
    
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        String distributedScheduleEnable = DWApplicationConfigUtils.getProperty("distributedScheduleEnable", "false");
        String distributedScheduleWorker = DWApplicationConfigUtils.getProperty("distributedScheduleWorker", "false");
        // Boolean.parseBoolean ignores case and returns false for any other text, so values like
        // "yes" or "1" do not match.
        return Boolean.parseBoolean(distributedScheduleEnable) && Boolean.parseBoolean(distributedScheduleWorker);
    }
}
