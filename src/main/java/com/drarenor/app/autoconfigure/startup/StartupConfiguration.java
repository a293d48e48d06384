/*
 * Registers the beans that run module startup steps once the application is up: MQ startup,
 * on-load methods, a runner that collects every CommandLineRunner, EAI service-instance and
 * compensation startup, and a single or multi Quartz startup. Most of these beans are conditional,
 * so which ones exist depends on the conditions and properties at startup. Each bean that takes
 * ApplicationArguments receives it together with the service it wraps. When the context closes,
 * destroy stops the module resources held by DWModuleSpringUtils.
 */
package com.drarenor.app.autoconfigure.startup;

import com.drarenor.app.autoconfigure.condition.DWEAIServiceInstanceCondition;
import com.drarenor.app.autoconfigure.condition.DWMqEnableCondition;
import com.drarenor.app.autoconfigure.condition.MultiScheduleModeCondition;
import com.drarenor.app.autoconfigure.condition.SingleScheduleModeCondition;
import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.eai.fasynctask.compensation.CompensationService;
import com.drarenor.app.eai.fasynctask.compensation.CompensationStartUpEvent;
import com.drarenor.app.eai.serviceinstance.ServiceInstanceService;
import com.drarenor.app.eai.serviceinstance.ServiceInstanceStartUpEvent;
import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.app.schedule.leaderelection.LeaderElectionQuartz;
import com.drarenor.app.schedule.quartz.multi.MultiQuartz;
import com.drarenor.app.serviceclient.mq.DWMq;
import com.drarenor.app.serviceclient.mq.DWMqStartupEvent;
import com.drarenor.gateway.ApplicationStartup;
import com.drarenor.gateway.DWMultiQuartzStartupEvent;
import com.drarenor.gateway.DWQuartzStartupEvent;
import com.drarenor.gateway.OnLoadMethodsStartupEvent;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

@Configuration
@Order(value= Ordered.HIGHEST_PRECEDENCE)
public class StartupConfiguration implements DisposableBean {

    private volatile boolean running = false;

    /**
     * 初始化MQ.
     */
    @Bean(name = "dw-mq-startup")
    @Conditional(DWMqEnableCondition.class)
    @ConditionalOnBean(name = "dw-mq")
    public DWMqStartupEvent mqStartupEvent(DWMq mq, ApplicationArguments applicationArguments) {
        // Created only when DWMqEnableCondition matches and a bean named "dw-mq" is also
        // registered; Spring Boot checks @ConditionalOnBean against the bean definitions
        // registered so far, so if "dw-mq" is defined later this bean is silently skipped.
        return new DWMqStartupEvent(mq, applicationArguments);
    }

    /**
     * Unconditional, so on-load methods from the container context are always wired, whatever the
     * other startup conditions say.
     */
    @Bean(name = "on-load-methods-startup")
    public OnLoadMethodsStartupEvent onLoadMethodsStartupEvent(DWContainerContext containerContext, ApplicationArguments applicationArguments) {
        return new OnLoadMethodsStartupEvent(containerContext, applicationArguments);
    }

    /**
     * Spring injects every bean of type CommandLineRunner in the context as the list, so adding a
     * runner anywhere changes what ApplicationStartup receives.
     */
    @Bean(name = "application-startup")
    public ApplicationStartup applicationStartup(List<CommandLineRunner> runners) {
        return new ApplicationStartup(runners);
    }

    /**
     * Shares DWEAIServiceInstanceCondition with the compensation bean below, so the two are
     * registered together or not at all.
     */
    @Bean(name = "dw-eai-service-instance-start-up")
    @Conditional(DWEAIServiceInstanceCondition.class)
    public ServiceInstanceStartUpEvent eaiServiceInstanceStartUpEvent(ServiceInstanceService dwEaiServiceInstanceService,
                                                                      ApplicationArguments applicationArguments){
        return new ServiceInstanceStartUpEvent(dwEaiServiceInstanceService,applicationArguments);
    }

    @Bean(name = "dw-eai-service-fasynctask-compensation-start-up")
    @Conditional(DWEAIServiceInstanceCondition.class)
    public CompensationStartUpEvent eaiServiceFasynctaskCompensationStartUpEvent(CompensationService dwEaiServiceFasynctaskCompensationService,
                                                                                ApplicationArguments applicationArguments){
        return new CompensationStartUpEvent(dwEaiServiceFasynctaskCompensationService,applicationArguments);
    }

    /**
     * Registered only in single schedule mode and only when
     * dap.schedule.start-up-after-app-started is "true"; a missing property or any other value
     * leaves this bean out.
     */
    @Bean
    @Conditional(SingleScheduleModeCondition.class)
    @ConditionalOnProperty(name = "dap.schedule.start-up-after-app-started", havingValue = "true", matchIfMissing = false)
    public DWQuartzStartupEvent dwQuartzStartupEvent(LeaderElectionQuartz leaderElectionQuartz,
                                                     ApplicationArguments applicationArguments) {
        // The message is logged once, when the bean is created, which shows in the log that
        // delayed start was chosen.
        Log log = LogFactory.getLog(StartupConfiguration.class);
        log.info("DWQuartz delay starting mode.");
        return new DWQuartzStartupEvent(leaderElectionQuartz,applicationArguments);
    }

    /**
     * Counterpart of the single-mode bean above: same property gate, but
     * MultiScheduleModeCondition picks MultiQuartz instead of LeaderElectionQuartz.
     */
    @Bean
    @Conditional(MultiScheduleModeCondition.class)
    @ConditionalOnProperty(name = "dap.schedule.start-up-after-app-started", havingValue = "true", matchIfMissing = false)
    public DWMultiQuartzStartupEvent multiQuartzStartupEvent(MultiQuartz multiQuartz,
                                                             ApplicationArguments applicationArguments) {
        Log log = LogFactory.getLog(StartupConfiguration.class);
        log.info("DWMultiQuartz delay starting mode.");
        return new DWMultiQuartzStartupEvent(multiQuartz,applicationArguments);
    }

    /**
     * Called by Spring when the context shuts down.
     */
    @Override
    public void destroy() throws Exception {
        //统一关闭模组资源
        DWModuleSpringUtils.stop();
    }
}
