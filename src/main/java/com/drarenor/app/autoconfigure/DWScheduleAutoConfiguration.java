/*
 * Registers the platform's Quartz wrappers after Spring Boot's own Quartz configuration, and only
 * when dwScheduleEnabled is true. The customizer takes starting away from the Spring factory, so
 * one wrapper does the start. In single mode that is LeaderElectionQuartz over the one scheduler,
 * and in multi mode it is MultiQuartz over every scheduler bean. Both go through start(), which
 * applies the same start-up property.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.autoconfigure.condition.DWScheduleEnableCondition;
import com.drarenor.app.autoconfigure.condition.MultiScheduleModeCondition;
import com.drarenor.app.autoconfigure.condition.SingleScheduleModeCondition;
import com.drarenor.app.schedule.leaderelection.LeaderElectionQuartz;
import com.drarenor.app.schedule.quartz.multi.MultiQuartz;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.quartz.QuartzAutoConfiguration;
import org.springframework.boot.autoconfigure.quartz.SchedulerFactoryBeanCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.env.Environment;

/**
 * The schedulers are started by LeaderElectionQuartz / MultiQuartz: at once, or after the
 * application has started when dap.schedule.start-up-after-app-started=true.
 */
@AutoConfiguration(after = QuartzAutoConfiguration.class)
@Conditional(DWScheduleEnableCondition.class)
public class DWScheduleAutoConfiguration {

	@Bean
	public SchedulerFactoryBeanCustomizer dwSchedulerFactoryBeanCustomizer() {
		// Without this, SchedulerFactoryBean would start its scheduler on context refresh and skip
		// the wrapper's own start.
		return factory -> factory.setAutoStartup(false);
	}

	@Bean
	@Conditional(SingleScheduleModeCondition.class)
	public LeaderElectionQuartz leaderElectionQuartz(Scheduler scheduler, Environment environment) throws SchedulerException {
		return start(new LeaderElectionQuartz(scheduler), environment);
	}

	@Bean
	@Conditional(MultiScheduleModeCondition.class)
	public MultiQuartz multiQuartz(ObjectProvider<Scheduler> schedulers, Environment environment) throws SchedulerException {
		// orderedStream follows the beans' declared order. With no scheduler beans the list is
		// empty.
		return start(new MultiQuartz(schedulers.orderedStream().toList()), environment);
	}

	/**
	 * The bound T extends MultiQuartz also accepts LeaderElectionQuartz, so both bean methods
	 * share this step.
	 */
	private static <T extends MultiQuartz> T start(T quartz, Environment environment) throws SchedulerException {
		// A missing property reads as false, so the start happens here while the bean is created.
		// With true, the wrapper is returned unstarted.
		if (!environment.getProperty("dap.schedule.start-up-after-app-started", Boolean.class, false)) {
			quartz.start();
		}
		return quartz;
	}
}
