/*
 * Exposes two tenant schedule notice endpoints. Their paths are published as a URL pattern bean.
 * One DWTenantScheduleController instance is mapped by hand into the MVC handler mapping: POST to
 * the expired path calls stopSchedule, and POST to the renew path calls startSchedule.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.gateway.controller.DWTenantScheduleController;
import com.drarenor.gateway.filter.DWCrossDomainProperties;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
public class DWTenantSubscriptionAutoConfiguration {

    /**
     * public uri path
     */
    @Bean
    public DWCrossDomainProperties.UrlPatterns dwTenantScheduleControllerUrlPatterns(){
        // The two paths here repeat the literal paths mapped below, so a path change must be made
        // in both places.
        return new DWCrossDomainProperties.UrlPatterns(new String[] {
                "/api/app/tenant/expired/notices",
                "/api/app/tenant/renew/notices"
        });
    }

    @Bean
    public DWTenantScheduleController dwTenantScheduleController(
            @Qualifier("requestMappingHandlerMapping") RequestMappingHandlerMapping requestMappingHandlerMapping) throws Exception {
        DWTenantScheduleController controller = new DWTenantScheduleController();
        // Trailing-slash matching lets a POST to /api/app/tenant/renew/notices/ reach the same
        // handler as the path without the slash.
        RequestMappingInfo.BuilderConfiguration builderConfiguration = new RequestMappingInfo.BuilderConfiguration();
        builderConfiguration.setTrailingSlashMatch(true);

        //Stop schedule mapping
        RequestMappingInfo tenantExpiredMappingInfo = RequestMappingInfo
                .paths("/api/app/tenant/expired/notices")
                .methods(RequestMethod.POST)
                .produces("application/json")
                .options(builderConfiguration)
                .build();

        // getDeclaredMethod with no parameter types finds only a parameterless stopSchedule. If
        // the method is missing, it throws NoSuchMethodException, which fails this bean's
        // creation.
        requestMappingHandlerMapping.registerMapping(
                tenantExpiredMappingInfo, controller,
                DWTenantScheduleController.class.getDeclaredMethod("stopSchedule"));

        //Start schedule mapping
        RequestMappingInfo tenantRenewMappingInfo = RequestMappingInfo
                .paths("/api/app/tenant/renew/notices")
                .methods(RequestMethod.POST)
                .produces("application/json")
                .options(builderConfiguration)
                .build();

        requestMappingHandlerMapping.registerMapping(
                tenantRenewMappingInfo, controller,
                DWTenantScheduleController.class.getDeclaredMethod("startSchedule"));

        // The controller is both registered in the mapping and returned as a bean, so the same
        // instance handles requests and lives in the container.
        return controller;
    }
}
