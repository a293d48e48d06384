package com.drarenor.app.schedule.quartz.multi;

import java.util.ArrayList;
import java.util.List;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * The Quartz schedulers of the application. A tenant's jobs are the jobs whose group is the
 * tenant id; pausing a tenant also pauses the jobs later added to that group.
 */
public class MultiQuartz {

	private final List<Scheduler> schedulers;

	public MultiQuartz(List<Scheduler> schedulers) {
		this.schedulers = schedulers;
	}

	public void start() throws SchedulerException {
		for (Scheduler scheduler : schedulers) {
			scheduler.start();
		}
	}

	/**
	 * @return the names of the tenant's jobs
	 */
	public List<String> pauseTenant(String tenantId) throws SchedulerException {
		for (Scheduler scheduler : schedulers) {
			scheduler.pauseJobs(GroupMatcher.jobGroupEquals(tenantId));
		}
		return getTenantJobs(tenantId);
	}

	public List<String> resumeTenant(String tenantId) throws SchedulerException {
		for (Scheduler scheduler : schedulers) {
			scheduler.resumeJobs(GroupMatcher.jobGroupEquals(tenantId));
		}
		return getTenantJobs(tenantId);
	}

	private List<String> getTenantJobs(String tenantId) throws SchedulerException {
		List<String> jobs = new ArrayList<>();
		for (Scheduler scheduler : schedulers) {
			for (JobKey key : scheduler.getJobKeys(GroupMatcher.jobGroupEquals(tenantId))) {
				jobs.add(key.getName());
			}
		}
		return jobs;
	}
}
