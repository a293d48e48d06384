/*
 * Exposes two POST endpoints on a single DWTenantUserEmployeeController instance, for a tenant
 * user joining and an employee being disabled. The whole configuration loads only when that
 * controller class is on the classpath. The controller bean builds a RequestMappingInfo for each
 * path and registers it by hand with the injected handler mapping. A separate UrlPatterns bean
 * lists the same two path constants for cross-domain handling.
 */
package com.drarenor.app.autoconfigure.event;

import com.drarenor.gateway.controller.DWTenantUserEmployeeController;
import com.drarenor.gateway.filter.DWCrossDomainProperties;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
@ConditionalOnClass({DWTenantUserEmployeeController.class})
public class DWTenantUserEmployeeEventAutoConfiguration {

    // Shared by the cross-domain pattern bean and the mapping below, so changing it here keeps the
    // two in step.
    public static final String API_TENANT_USER_JOINED = "/api/app/tenant/user/joined";

    public static final String API_TENANT_EMPLOYEE_DISABLED = "/api/app/tenant/emp/disabled";

    @Bean
    public DWCrossDomainProperties.UrlPatterns dwTenantUserEmployeeControllerUrlPatterns() {
        return new DWCrossDomainProperties.UrlPatterns(new String[]{API_TENANT_USER_JOINED, API_TENANT_EMPLOYEE_DISABLED});
    }

    // Both getDeclaredMethod calls look up zero-argument methods by name. A rename in the
    // controller makes them throw NoSuchMethodException, which fails bean creation.
    @Bean
    public DWTenantUserEmployeeController dwTenantUserEmployeeController(@Qualifier("requestMappingHandlerMapping") RequestMappingHandlerMapping requestMappingHandlerMapping) throws Exception{
        DWTenantUserEmployeeController controller = new DWTenantUserEmployeeController();
        RequestMappingInfo.BuilderConfiguration options = new RequestMappingInfo.BuilderConfiguration();
        // One options object with trailing-slash matching is reused for both mappings, so each
        // path also matches with a trailing "/".
        options.setTrailingSlashMatch(true);

        RequestMappingInfo onUserJoinedMappingInfo =
                RequestMappingInfo
                        .paths(API_TENANT_USER_JOINED)
                        .methods(RequestMethod.POST)
                        .produces("application/json")
                        .options(options)
                        .build();
        // Register the mapping
        requestMappingHandlerMapping.registerMapping(onUserJoinedMappingInfo, controller
                , DWTenantUserEmployeeController.class.getDeclaredMethod("onUserJoined"));

        // Built the same way as the joined mapping and differing only in path and target method.
        // Both require POST and a client that accepts application/json.
        RequestMappingInfo onEmployeeDisabledMappingInfo =
                RequestMappingInfo
                        .paths(API_TENANT_EMPLOYEE_DISABLED)
                        .methods(RequestMethod.POST)
                        .produces("application/json")
                        .options(options)
                        .build();
        // Register the mapping
        requestMappingHandlerMapping.registerMapping(onEmployeeDisabledMappingInfo, controller
                , DWTenantUserEmployeeController.class.getDeclaredMethod("onEmployeeDisabled"));

        // The same instance that both mappings point at is returned, so Spring manages the object
        // that actually handles the requests.
        return controller;
    }

}
