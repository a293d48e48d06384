/*
 * Pauses or resumes one tenant's scheduled jobs through the multi-mode Quartz scheduler, which is
 * looked up at call time. Answers the tenant, whether it was a pause, and the job list the
 * scheduler returns.
 */
package com.drarenor.gateway.controller;

import com.drarenor.app.schedule.quartz.multi.MultiQuartz;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;

/**
 * Tenant subscription notices: {"tenantId": "..."} pauses (expired) or resumes (renew) the
 * tenant's scheduled jobs, i.e. the jobs whose group is the tenant id.
 */
public class DWTenantScheduleController {

	/**
	 * ObjectProvider lets this controller be created even when no MultiQuartz bean exists.
	 */
	@Autowired
	private ObjectProvider<MultiQuartz> quartz;

	public ResponseEntity<Object> stopSchedule() {
		return handle(true);
	}

	public ResponseEntity<Object> startSchedule() {
		return handle(false);
	}

	private ResponseEntity<Object> handle(boolean pause) {
		try {
			String tenantId = DWJsonBody.required(DWJsonBody.read(), "tenantId");
			// getIfAvailable gives null without a bean. The IllegalStateException below then
			// answers 500, not 400.
			MultiQuartz multiQuartz = quartz.getIfAvailable();
			if (multiQuartz == null) {
				throw new IllegalStateException("schedules are not enabled (dwScheduleEnabled)");
			}
			List<String> jobs = pause ? multiQuartz.pauseTenant(tenantId) : multiQuartz.resumeTenant(tenantId);
			// LinkedHashMap keeps the JSON fields in the order tenantId, paused, jobs. paused is
			// true for stopSchedule and false for startSchedule.
			Map<String, Object> result = new LinkedHashMap<>();
			result.put("tenantId", tenantId);
			result.put("paused", pause);
			result.put("jobs", jobs);
			return ResponseEntity.ok(result);
		} catch (Exception e) {
			return DWJsonBody.error(e);
		}
	}
}
