package com.drarenor.app.service;

public interface DWServiceLookupProcessor {

	/**
	 * Finds the services and hands them to the service definition parsers.
	 */
	void lookup();
}
