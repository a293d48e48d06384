/*
 * Exposes one ServiceInvoker bean, built with its no-argument constructor.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.gateway.controller.ServiceInvoker;

import org.springframework.context.annotation.Bean;

public class DWNioIOServerAutoConfiguration {


    @Bean
    public ServiceInvoker serviceInvoker() {
        return new ServiceInvoker();
    }

}
