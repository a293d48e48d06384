/*
 * Matches when dap.service-chain.auto-attach.enabled is "true", ignoring case. The value is read
 * through DWApplicationConfigUtils rather than the Spring environment, so the result does not
 * depend on the condition context; it defaults to "false" when unset.
 */
package com.drarenor.app.autoconfigure.condition;

import com.drarenor.app.common.DWApplicationConfigUtils;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DWServiceChainAutoAttachHeaderEnableCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return isEnabled();
    }

    public static boolean isEnabled(){
        String autoAttachHeaderEnabled = DWApplicationConfigUtils.getProperty("dap.service-chain.auto-attach.enabled","false");
        return "true".equalsIgnoreCase(autoAttachHeaderEnabled);
    }
}
