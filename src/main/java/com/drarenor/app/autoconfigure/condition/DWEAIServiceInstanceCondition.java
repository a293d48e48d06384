/*
 * Matches only when dap.eai.fasync-task-pool.persistence.enable is "true" in any letter case; the
 * property defaults to "false" when absent, so whatever this condition guards is opt-in.
 */
package com.drarenor.app.autoconfigure.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DWEAIServiceInstanceCondition implements Condition {
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        String eaiFasnycTaskPoolPersistenceEnable = conditionContext.getEnvironment().getProperty("dap.eai.fasync-task-pool.persistence.enable","false");
        return "true".equalsIgnoreCase(eaiFasnycTaskPoolPersistenceEnable);
    }
}
