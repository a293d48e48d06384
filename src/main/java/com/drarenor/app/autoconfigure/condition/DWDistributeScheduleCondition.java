/*
 * Spring condition that matches only when distributed scheduling is enabled and this node is not
 * set as the simple master. Both values are read from DWApplicationConfigUtils, not from the
 * condition context, and default to "false". For example, enable=true with simpleMaster=false
 * matches, while a missing enable value never does.
 */
package com.drarenor.app.autoconfigure.condition;

import com.drarenor.app.common.DWApplicationConfigUtils;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DWDistributeScheduleCondition implements Condition {

    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        String distributedScheduleEnable = DWApplicationConfigUtils.getProperty("distributedScheduleEnable" , "false");
        String isSimpleMaster = DWApplicationConfigUtils.getProperty("distributedScheduleSimpleMaster" , "false");
        return Boolean.parseBoolean(distributedScheduleEnable) && !Boolean.parseBoolean(isSimpleMaster);
    }

}
