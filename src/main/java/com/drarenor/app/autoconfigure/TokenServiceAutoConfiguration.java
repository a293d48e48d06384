/*
 * Exposes a TokenService, created with its no-arg constructor, under the bean name tokenManager
 * rather than the method name.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.gateway.token.TokenService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TokenServiceAutoConfiguration {

    @Bean(name = "tokenManager")
    public TokenService tokenService() {
        return new TokenService();
    }

}
