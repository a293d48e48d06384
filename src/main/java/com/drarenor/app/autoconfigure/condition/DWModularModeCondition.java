/*
 * Detects modular mode by asking this class's loader for a class that exists only outside modular
 * mode; matches delegates to the same static check, so other code can call it without a condition
 * context.
 */
package com.drarenor.app.autoconfigure.condition;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DWModularModeCondition implements Condition {

    /**
     * 当前应用是否以模块化模式运行
     */
    public static boolean isModularMode()
    {
        boolean isModularMode = true;

        try
        {
            // 非模块化状态下有这个类，模块化状态下则不存在，因此用此类来判断模块化状态
            DWModularModeCondition.class.getClassLoader().loadClass("com.drarenor.app.event.simplified.DWSimplifiedApolloApplicationListener");

            // Reached only when loading succeeded, meaning the marker class is present and the app
            // is not modular.
            isModularMode = false;
        }
        catch(ClassNotFoundException e)
        {
        }

        return isModularMode;
    }

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata)
    {
        return isModularMode();
    }

}
