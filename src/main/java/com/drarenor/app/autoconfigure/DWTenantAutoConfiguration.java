/*
 * Reads tenant settings from the Spring Environment and stores them through static DWTenantUtils
 * setters, then exposes a DWTenantUtils bean. Because the settings are static, every user of
 * DWTenantUtils sees them once this bean has been created.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.utils.DWTenantUtils;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration(value = "tenantAutoConfiguration")
public class DWTenantAutoConfiguration {

    /**
     * 工具模組.
     */
    @Bean(name = "dwTenantUtils")
    public DWTenantUtils dwTenantUtils(Environment environment){
        //Tenant setting configuration
        initTenantConfig(environment);
        return new DWTenantUtils();
    }

    /**
     * Defaults apply when a property is absent: tenant mode on, column tenantsid, and both
     * non-multi-tenant requirements off.
     */
    public void initTenantConfig(Environment environment){

        // Tenant enabled
        String tenantEnabled = environment.getProperty("tenantEnabled","true");
        // Tenant column Name
        String tenantColumnName = environment.getProperty("tenantColumnname","tenantsid");

        // Boolean.parseBoolean yields true only for "true" in any letter case, so a value such as
        // "yes" or "1" turns tenant mode off.
        DWTenantUtils.setTenantEnabled(Boolean.parseBoolean(tenantEnabled));
        DWTenantUtils.setTenantColumnName(tenantColumnName);

        // 允許非多租戶環境下要求設定租戶 Sid
        String noneMultiTenantEnvRequireTenantSid = environment.getProperty("dap.none-multi-tenant-env.requires-tenant-sid",
                "false");
        DWTenantUtils.setNoneTenantEnvRequiresTenantSid(Boolean.parseBoolean(noneMultiTenantEnvRequireTenantSid));

        // 允許非多租戶環境下要求設定租戶 Profile
        String noneMultiTenantEnvRequireTenantProfile = environment.getProperty("dap.none-multi-tenant-env.requires-tenant-profile",
                "false");
        DWTenantUtils.setNoneTenantEnvRequiresTenantProfile(Boolean.parseBoolean(noneMultiTenantEnvRequireTenantProfile));

    }
}
