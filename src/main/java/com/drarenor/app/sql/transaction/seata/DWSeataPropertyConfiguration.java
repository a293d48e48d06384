/*
 * Binds the seata.* properties through Spring Boot configuration properties. Relaxed binding maps
 * seata.application-id and seata.tx-service-group onto these two fields.
 */
package com.drarenor.app.sql.transaction.seata;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * seata.application-id and seata.tx-service-group for the GlobalTransactionScanner.
 */
@ConfigurationProperties(prefix = "seata")
public class DWSeataPropertyConfiguration {

	private String applicationId;
	/**
	 * Used when seata.tx-service-group is not set; applicationId has no default and stays null.
	 */
	private String txServiceGroup = "default_tx_group";

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getTxServiceGroup() {
		return txServiceGroup;
	}

	public void setTxServiceGroup(String txServiceGroup) {
		this.txServiceGroup = txServiceGroup;
	}

}
