/*
 * Defines three result handlers under fixed bean names and combines them into one
 * DWResultHandlerList named DWResultHandler. The list receives the handlers in a set order: EAI
 * first, then login, then default.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.gateway.result.DWDefaultResultHandler;
import com.drarenor.gateway.result.DWEAIResultHandler;
import com.drarenor.gateway.result.DWLoginResultHandler;
import com.drarenor.gateway.result.DWResultHandler;
import com.drarenor.gateway.result.DWResultHandlerList;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@AutoConfigureAfter(SerializerAutoConfiguration.class)
public class ProcessChainAutoConfiguration {

    /**
     * The bean names matter because resultHandlerList selects each handler by these exact
     * qualifiers.
     */
    @Bean(name = "result-handler-eai")
    public DWEAIResultHandler eaiResultHandler(){
        return new DWEAIResultHandler();
    }

    @Bean(name = "result-handler-1")
    public DWLoginResultHandler loginResultHandler(){
        return new DWLoginResultHandler();
    }

    @Bean(name = "result-handler-2")
    public DWDefaultResultHandler defaultResultHandler(){
        return new DWDefaultResultHandler();
    }

    /**
     * The handlers are injected by name and not by type alone, so adding another bean of one of
     * these types does not change which instance is used.
     */
    @Bean(name = "DWResultHandler")
    public DWResultHandlerList resultHandlerList(@Qualifier(value = "result-handler-eai") DWEAIResultHandler eaiResultHandler,
                                                 @Qualifier(value = "result-handler-1") DWLoginResultHandler loginResultHandler,
                                                 @Qualifier(value = "result-handler-2") DWDefaultResultHandler defaultResultHandler){
        DWResultHandlerList resultHandlerList = new DWResultHandlerList();
        // The list is filled in a fixed order, eai, login, default, and handed to setHandlers in
        // that order.
        List<DWResultHandler> handlers = new ArrayList<>();
        handlers.add(eaiResultHandler);
        handlers.add(loginResultHandler);
        handlers.add(defaultResultHandler);
        resultHandlerList.setHandlers(handlers);
        return resultHandlerList;
    }
}
