/*
 * Builds and wires the app-initialization endpoint. The constructor reads environment properties
 * and, only when a mobile init path is configured, registers a mobile initialization event with
 * DWInitEntryPointConfig. The controller bean maps POST /api/app/initialize by hand on the shared
 * RequestMappingHandlerMapping and then registers every DWInitializationEvent bean with the same
 * DWInitEntryPointConfig. A URL-pattern bean lists the same path for cross-domain handling, so the
 * two strings must change together.
 */
package com.drarenor.app.autoconfigure.event;

import com.drarenor.app.container.exceptions.DWRuntimeException;
import com.drarenor.gateway.controller.DWInitializationController;
import com.drarenor.gateway.event.DWInitEntryPointConfig;
import com.drarenor.gateway.event.DWInitializationEvent;
import com.drarenor.gateway.event.DWMobileInitializationEvent;
import com.drarenor.gateway.event.KanbanUserInfoSyncInit;
import com.drarenor.gateway.filter.DWCrossDomainProperties;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Configuration
public class DWInitializationEventAutoConfiguration {

    private static Log log = LogFactory.getLog(DWInitializationEventAutoConfiguration.class);

    /**
     * Property key for the mobile URL. It is read only when the mobile init key has a non-empty
     * value.
     */
    public static final String KEY_MOBILE_URL                = "mobileUrl";
    public static final String KEY_MOBILE_API_INIT           = "mobileApiInit";

    /**
     * Runs once when Spring builds this configuration, so the mobile event is registered before
     * the controller bean below registers the event beans.
     */
    public DWInitializationEventAutoConfiguration(Environment environment) {
        try {

            // The "" default means getProperty never returns null here. An absent key and an empty
            // value are treated alike, and both skip registration.
            String api  = environment.getProperty(KEY_MOBILE_API_INIT, "");
            log.info("-DWMobileInitializationEvent-check required property's key->"+KEY_MOBILE_API_INIT+"="+api);
            if(!api.isEmpty()) {
                log.info("-DWMobileInitializationEvent-register initialization event.");
                DWMobileInitializationEvent initializationEvent = new DWMobileInitializationEvent();
                String url = environment.getProperty(KEY_MOBILE_URL, "");
                initializationEvent.setMobileUrl(url);
                initializationEvent.setMobileApiInitPath(api);

                // The mobile event is registered with 100 as the second argument, unlike the event
                // beans below, which use the one-argument form.
                DWInitEntryPointConfig.register(initializationEvent, 100);
            }

        } catch (Exception e) {
            // Any failure, including one thrown by register, is wrapped in DWRuntimeException, so
            // the configuration cannot be created and context startup stops.
            throw new DWRuntimeException("register initialization event failed. check logs for details!", e);
        }
    }

    @Bean
    public DWCrossDomainProperties.UrlPatterns dwInitializationControllerUrlPatterns() {
        // Must match the path mapped in dWInitializationController, or cross-domain settings will
        // not cover the endpoint.
        return new DWCrossDomainProperties.UrlPatterns(new String[]{"/api/app/initialize"});
    }

    /**
     * getDeclaredMethod with no parameter types finds only a zero-argument method named
     * initialize. If none exists, NoSuchMethodException propagates through the declared throws
     * Exception.
     */
    @Bean
    public DWInitializationController dWInitializationController(@Qualifier("requestMappingHandlerMapping") RequestMappingHandlerMapping requestMappingHandlerMapping,
                                                                 ObjectProvider<List<DWInitializationEvent>> eventListObjectProvider) throws Exception{
        DWInitializationController controller = new DWInitializationController();
        RequestMappingInfo.BuilderConfiguration options = new RequestMappingInfo.BuilderConfiguration();
        // With trailing-slash matching, a POST to /api/app/initialize/ reaches the same handler.
        options.setTrailingSlashMatch(true);
        RequestMappingInfo initializeMappingInfo =
                RequestMappingInfo
                        .paths("/api/app/initialize")
                        .methods(RequestMethod.POST)
                        .produces("application/json")
                        .options(options)
                        .build();
        // Register the mapping
        requestMappingHandlerMapping.registerMapping(initializeMappingInfo, controller
                , DWInitializationController.class.getDeclaredMethod("initialize"));

        // Init Eventlist
        List<DWInitializationEvent> eventList = eventListObjectProvider.getIfAvailable();
        // getIfAvailable gives null when no event list can be resolved, so in that case no events
        // are registered.
        if (eventList != null) {
            for(DWInitializationEvent event : eventList) {
                DWInitEntryPointConfig.register(event);
            }
        }
        return controller;
    }

    @Bean
    public KanbanUserInfoSyncInit kanbanUserInfoSyncInit(){
        // Plain bean with no configuration; its construction depends on nothing else in this
        // class.
        return new KanbanUserInfoSyncInit();
    }
}
