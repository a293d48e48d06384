package com.drarenor.app.service.commons.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * dap.service.commons.* settings; "enabled" (on unless "false") is read by the auto-configuration's
 * condition.
 */
@ConfigurationProperties(prefix = "dap.service.commons")
public class DWServiceCommonsProperties {
}
