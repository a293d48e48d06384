/*
 * Sets up Bean Validation for modular mode, in the main context and in each module's own context.
 * In the main context, a validator factory reads constraint messages through
 * DWResourceBundleLocator and also backs method-level validation. At startup, init registers a
 * module configuration class and a listener. Before a module context refreshes, that listener
 * builds a separate factory whose messages come from DWModuleResourceBundleLocator for that module
 * name.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.autoconfigure.condition.DWJavaxValidationEnableCondition;
import com.drarenor.app.autoconfigure.condition.DWModularModeCondition;
import com.drarenor.app.autoconfigure.validation.DWModuleLayerValidationConfiguration;
import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.app.validation.DWModuleResourceBundleLocator;
import com.drarenor.app.validation.DWResourceBundleLocator;

import jakarta.annotation.PostConstruct;

import org.hibernate.validator.messageinterpolation.ResourceBundleMessageInterpolator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.validation.beanvalidation.LocalValidatorFactoryBean;
import org.springframework.validation.beanvalidation.MethodValidationPostProcessor;

/** DWModuleValidationAutoConfiguration
 *  Intent          模組驗證自動配置功能
 *  Note
 *             可在模組啟動時, 透過後處理程序配置模組驗證客製化訊息
**/

@Configuration
@Conditional(DWModularModeCondition.class)
public class DWModuleValidationAutoConfiguration {

    /**
     * Both registrations go through static DWModuleSpringUtils methods, and the listener is the
     * static method below, so it keeps no reference to this configuration instance.
     */
    @PostConstruct
    public void init() {
        //註冊模組化配置事件
        DWModuleSpringUtils.registerModuleConfigurationClass(
                DWModuleLayerValidationConfiguration.class);

        //註冊模組即將啟動事件
        DWModuleSpringUtils.registerModuleBeforeRefreshListener(
                DWModuleValidationAutoConfiguration::beforeModuleApplicationContextRefresh);
    }

    @Bean(name = "dao-LocalValidatorFactoryBean")
    @Conditional(DWJavaxValidationEnableCondition.class)
    public LocalValidatorFactoryBean getLocalValidatorFactoryBean() {
        LocalValidatorFactoryBean factoryBean = new LocalValidatorFactoryBean();

        //外掛多語訊息集處理
        DWResourceBundleLocator rbLocator = new DWResourceBundleLocator();
        // The interpolator resolves message keys through DWResourceBundleLocator rather than the
        // default bundle lookup. It is set before the container calls afterPropertiesSet, which is
        // when the factory applies it.
        ResourceBundleMessageInterpolator interpolator =
                new ResourceBundleMessageInterpolator(rbLocator);

        factoryBean.setMessageInterpolator(interpolator);
        return factoryBean;
    }

    @Bean(name = "dao-MethodValidationPostProcessor")
    @Conditional(DWJavaxValidationEnableCondition.class)
    public MethodValidationPostProcessor getMethodValidationPostProcessor(
            @Autowired @Qualifier("dao-LocalValidatorFactoryBean") LocalValidatorFactoryBean factoryBean) {

        MethodValidationPostProcessor processor = new MethodValidationPostProcessor();
        // Method validation uses the factory chosen by its bean name, so parameter and
        // return-value messages go through the same interpolator as bean validation.
        processor.setValidatorFactory(factoryBean);

        return processor;
    }

    /**
     * 變更驗證訊息多語載入位置
     * @param moduleName - 模組名稱
     * @param applicationContext - 模組容器
     */
    protected static void beforeModuleApplicationContextRefresh(String moduleName,
                                                                GenericXmlApplicationContext applicationContext){
        // The check is made per module name, so a module with validation disabled gets no factory
        // of its own.
        if(DWJavaxValidationEnableCondition.isEnabled(moduleName)){
            // The steps must run in this order: set the interpolator, register the object under
            // the same bean name the main context uses, then call afterPropertiesSet explicitly.
            // registerSingleton takes the object as already initialized, so the container never
            // runs that init callback itself.
            LocalValidatorFactoryBean factoryBean = new LocalValidatorFactoryBean();

            //外掛多語訊息集處理
            DWModuleResourceBundleLocator rbLocator =
                    new DWModuleResourceBundleLocator(moduleName);
            ResourceBundleMessageInterpolator interpolator =
                    new ResourceBundleMessageInterpolator(rbLocator);

            factoryBean.setMessageInterpolator(interpolator);

            //將 LocalValidatorFactoryBean 註冊至模組化單例容器
            applicationContext.getBeanFactory().registerSingleton(
                    "dao-LocalValidatorFactoryBean", factoryBean);

            //初始化驗證器
            factoryBean.afterPropertiesSet();
        }
    }
}
