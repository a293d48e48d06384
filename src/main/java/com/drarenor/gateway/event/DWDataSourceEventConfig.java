package com.drarenor.gateway.event;

/**
 * Holds the event that applies tenant datasource updates.
 */
public class DWDataSourceEventConfig {

	private static DWDataSourceEventImpl event;

	public static void register(DWDataSourceEventImpl event) {
		DWDataSourceEventConfig.event = event;
	}

	public static DWDataSourceEventImpl getEvent() {
		return event;
	}
}
