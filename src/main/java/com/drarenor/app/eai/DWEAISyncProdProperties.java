/*
 * Holds two EAI service ids, one for the process run and one for the test run of a sync-product
 * request, both null until set.
 */
package com.drarenor.app.eai;

/**
 * The EAI service ids that a sync-product request runs.
 */
public class DWEAISyncProdProperties {

	private String doSrvProcessServiceId;
	private String doSrvTestServiceId;

	public String getDoSrvProcessServiceId() {
		return doSrvProcessServiceId;
	}

	public void setDoSrvProcessServiceId(String doSrvProcessServiceId) {
		this.doSrvProcessServiceId = doSrvProcessServiceId;
	}

	public String getDoSrvTestServiceId() {
		return doSrvTestServiceId;
	}

	public void setDoSrvTestServiceId(String doSrvTestServiceId) {
		this.doSrvTestServiceId = doSrvTestServiceId;
	}
}
