package com.drarenor.app.service.commons.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * dap.service.commons.* settings; commons services are on unless enabled is "false".
 */
@ConfigurationProperties(prefix = "dap.service.commons")
public class DWServiceCommonsProperties {

	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
