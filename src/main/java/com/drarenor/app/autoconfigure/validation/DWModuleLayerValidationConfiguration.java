/*
 * Registers a method-level validation post-processor, built on the validator factory bean named
 * "dao-LocalValidatorFactoryBean", when DWJavaxValidationEnableCondition matches.
 */
package com.drarenor.app.autoconfigure.validation;

import com.drarenor.app.autoconfigure.condition.DWJavaxValidationEnableCondition;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

@Configuration
public class DWModuleLayerValidationConfiguration {
    /**
     * dao validation.
     */
    @Bean(name = "dao-MethodValidationPostProcessor")
    @Conditional(DWJavaxValidationEnableCondition.class)
    public MethodValidationPostProcessor getMethodValidationPostProcessor(@Autowired @Qualifier(value = "dao-LocalValidatorFactoryBean") LocalValidatorFactoryBean validator){
        MethodValidationPostProcessor processor = new MethodValidationPostProcessor();
        processor.setValidatorFactory(validator);
        return processor;
    }
}
