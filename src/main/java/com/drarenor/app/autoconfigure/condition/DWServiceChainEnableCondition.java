/*
 * Matches when the application setting dwServiceChainEnabled equals "true", ignoring case. It is
 * read through DWApplicationConfigUtils, not the Spring environment, and equalsIgnoreCase treats a
 * missing (null) value as disabled.
 */
package com.drarenor.app.autoconfigure.condition;

import com.drarenor.app.common.DWApplicationConfigUtils;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DWServiceChainEnableCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        return isEnabled();
    }

    public static boolean isEnabled(){
        String dwServiceChainEnabled = DWApplicationConfigUtils.getProperty("dwServiceChainEnabled");
        return "true".equalsIgnoreCase(dwServiceChainEnabled);
    }
}
