/*
 * Checks the schedule switches without starting the program, building small contexts from only the
 * Quartz and DW schedule auto-configurations with different properties.
 */
package com.drarenor;

import static org.assertj.core.api.Assertions.assertThat;

import com.drarenor.app.autoconfigure.DWScheduleAutoConfiguration;
import com.drarenor.app.schedule.leaderelection.LeaderElectionQuartz;
import com.drarenor.app.schedule.quartz.multi.MultiQuartz;

import org.junit.jupiter.api.Test;
import org.quartz.Scheduler;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.quartz.QuartzAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/** The schedule switches: off, single mode started at once, multi mode. */
class AppScheduleModesTest {

	/**
	 * Each run builds a fresh context from the same configuration.
	 */
	final ApplicationContextRunner runner = new ApplicationContextRunner()
			.withConfiguration(AutoConfigurations.of(QuartzAutoConfiguration.class, DWScheduleAutoConfiguration.class));

	@Test
	void scheduleModes() {
		// Without dwScheduleEnabled there is no multi-mode bean.
		runner.run(context -> assertThat(context).doesNotHaveBean(MultiQuartz.class));
		// Enabled with no mode, the leader-election bean is made and the scheduler is already
		// started.
		runner.withPropertyValues("dwScheduleEnabled=true").run(context -> {
			assertThat(context).hasSingleBean(LeaderElectionQuartz.class);
			assertThat(context.getBean(Scheduler.class).isStarted()).isTrue();
		});
		// "TRUE" in upper case still enables; multi mode with start-up after app start leaves the
		// scheduler not started.
		runner.withPropertyValues("dwScheduleEnabled=TRUE", "dwScheduleMode=multi", "dap.schedule.start-up-after-app-started=true")
				.run(context -> {
					assertThat(context).hasSingleBean(MultiQuartz.class).doesNotHaveBean(LeaderElectionQuartz.class);
					assertThat(context.getBean(Scheduler.class).isStarted()).isFalse();
				});
	}
}
