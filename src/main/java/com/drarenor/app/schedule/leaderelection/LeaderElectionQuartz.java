package com.drarenor.app.schedule.leaderelection;

import com.drarenor.app.schedule.quartz.multi.MultiQuartz;

import java.util.List;

import org.quartz.Scheduler;

/**
 * Single schedule mode: the application's one Quartz scheduler, run by this instance as leader.
 */
public class LeaderElectionQuartz extends MultiQuartz {

	public LeaderElectionQuartz(Scheduler scheduler) {
		super(List.of(scheduler));
	}
}
