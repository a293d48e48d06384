/*
 * Sets up the data permission feature when the controller class is on the classpath. It registers
 * a Gson deserializer for row permission elements and lists the schemas and values paths as
 * cross-domain URL patterns. It builds the controller and maps two of its methods onto the request
 * handler mapping in code, and it supplies a default metadata provider. The path constants are
 * shared by the pattern bean and the mappings, so both use the same URLs.
 */
package com.drarenor.app.autoconfigure.data.permission;

import com.drarenor.app.json.gson.DWGsonProvider;
import com.drarenor.data.permission.DWRowPermissionElement;
import com.drarenor.data.permission.DWRowPermissionElementDeserializer;
import com.drarenor.data.permission.controller.DWDataPermissionController;
import com.drarenor.data.permission.controller.DWDataPermissionMetadataJsonFileProvider;
import com.drarenor.data.permission.controller.DWDataPermissionSchemasParameters;
import com.drarenor.data.permission.controller.DWDataPermissionValuesParameters;
import com.drarenor.data.permission.controller.IDWDataPermissionMetadataProvider;
import com.drarenor.gateway.filter.DWCrossDomainProperties;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.DependsOn;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@ConditionalOnClass(DWDataPermissionController.class)
public class DWDataPermissionAutoConfiguration {

    /**
     * The trailing slash lets the suffixes append directly, giving "/api/permission/data/schemas"
     * and "/api/permission/data/values".
     */
    public static final String PATH_BASE = "/api/permission/data/";
    public static final String PATH_SCHEMAS = PATH_BASE + "schemas";
    public static final String PATH_VALUES = PATH_BASE + "values";

    /**
     * 註冊 row permission element json deserializer.
     */
    @DependsOn("dw-json-config")
    @Bean(name = "dw-rowPermissionElementDeserializer")
    public DWRowPermissionElementDeserializer getRowPermissionElementDeserializer() {
        // The @DependsOn creates the "dw-json-config" bean first, so this adapter registration on
        // the shared Gson provider runs after it.
        final DWRowPermissionElementDeserializer deserializer = new DWRowPermissionElementDeserializer();
        DWGsonProvider.registerTypeAdapter(DWRowPermissionElement.class, deserializer);
        return deserializer;
    }

    @Bean
    public DWCrossDomainProperties.UrlPatterns dwDataPermissionControllerUrlPatterns() {
        // These patterns repeat the two paths mapped below, so a path change must be made through
        // the constants to keep them in step.
        return new DWCrossDomainProperties.UrlPatterns(
                PATH_SCHEMAS,
                PATH_VALUES
        );
    }

    /**
     * 註冊 DWIAMDataPermissionController.
     */
    @Bean(name = "dw-data-permission-controller")
    public DWDataPermissionController createDWIAMDataPermissionController(
            final RequestMappingHandlerMapping requestMappingHandlerMapping) throws Exception {
        // The controller is built by hand, and its handler methods are bound below through
        // registerMapping rather than by annotation scanning.
        final DWDataPermissionController controller = new DWDataPermissionController();

        // Schemas are served only for GET and advertise a UTF-8 JSON response type.
        final RequestMappingInfo schemasMappingInfo = RequestMappingInfo.paths(PATH_SCHEMAS)
                .methods(RequestMethod.GET)
                .produces("application/json;charset=UTF-8")
                .build();
        // If getSchemas with this exact parameter type does not exist, getDeclaredMethod throws
        // NoSuchMethodException, and this bean method propagates it.
        requestMappingHandlerMapping.registerMapping(schemasMappingInfo, controller,
                DWDataPermissionController.class
                        .getDeclaredMethod("getSchemas", DWDataPermissionSchemasParameters.class));

        // Values are mapped to POST, which is the only difference from the schemas mapping.
        final RequestMappingInfo valuesMappingInfo = RequestMappingInfo.paths(PATH_VALUES)
                .methods(RequestMethod.POST)
                .produces("application/json;charset=UTF-8")
                .build();
        requestMappingHandlerMapping.registerMapping(valuesMappingInfo, controller,
                DWDataPermissionController.class
                        .getDeclaredMethod("getValues", DWDataPermissionValuesParameters.class));

        return controller;
    }


    /**
     * The JSON file provider is created only when no other bean of the return type is already
     * defined, so an application can replace it.
     */
    @ConditionalOnMissingBean
    @Bean("dw-data-permission-metadata-provider")
    public IDWDataPermissionMetadataProvider createMetadataProvider() {
        return new DWDataPermissionMetadataJsonFileProvider();
    }

}
