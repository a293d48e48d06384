/*
 * Wires the tenant data source update endpoint and a data source event handler. The controller is
 * created directly and mapped in code to POST /api/app/tenant/datasource/update, producing JSON.
 * The same path is published as a cross-domain URL pattern bean. The event implementation is
 * registered with DWDataSourceEventConfig when it is created.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.gateway.controller.DWTenantDataSourceController;
import com.drarenor.gateway.event.DWDataSourceEventConfig;
import com.drarenor.gateway.event.DWDataSourceEventImpl;
import com.drarenor.gateway.filter.DWCrossDomainProperties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
public class DWTenantDataSourceAutoConfiguration {
    @Bean
    public DWCrossDomainProperties.UrlPatterns dwTenantDataSourceControllerUrlPatterns() {
        // This is the same literal path as the mapping below; changing one without the other makes
        // them diverge.
        return new DWCrossDomainProperties.UrlPatterns("/api/app/tenant/datasource/update");
    }

    @Bean
    public DWTenantDataSourceController dwTenantDataSourceController(RequestMappingHandlerMapping requestMappingHandlerMapping) throws Exception {

        DWTenantDataSourceController controller = new DWTenantDataSourceController();

        RequestMappingInfo updateDataSourceMappingInfo = RequestMappingInfo.paths("/api/app/tenant/datasource/update")
                .methods(RequestMethod.POST)
                .produces("application/json")
                .build();
        // getDeclaredMethod looks up an updateDataSource method with no parameters; if the
        // controller lacks that exact signature, NoSuchMethodException fails bean creation.
        requestMappingHandlerMapping.registerMapping(updateDataSourceMappingInfo, controller,
                DWTenantDataSourceController.class.getDeclaredMethod("updateDataSource"));

        return controller;
    }

    @Bean
    public DWDataSourceEventImpl dwDataSourceEventImpl(){
        DWDataSourceEventImpl event = new DWDataSourceEventImpl();
        DWDataSourceEventConfig.register(event);
        return event;
    }
}
