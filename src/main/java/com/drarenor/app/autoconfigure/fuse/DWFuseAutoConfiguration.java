/*
 * Sets up global fuse options from the Spring environment. The constructor optionally overrides
 * the static maximum idle time of the HTTP client connection pool in DWEAIFuseProperties. The
 * default-option bean reads six settings, using keys supplied by DapPropertiesOptionKey, each with
 * a fallback. It copies them as strings into a new DWFuseOption, stores that option as the static
 * default, and also returns it as a bean.
 */
package com.drarenor.app.autoconfigure.fuse;

import com.drarenor.app.eai.DWEAIFuseProperties;
import com.drarenor.gateway.fuse.config.DapPropertiesOptionKey;
import com.drarenor.gateway.fuse.execute.DWFuseOption;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.env.Environment;

/**
 * 熔断配置
 */
@Configuration
public class DWFuseAutoConfiguration {

    public DWFuseAutoConfiguration(Environment environment) {
        // 连接池最大空闲时间继续使用全局配置
        String httpClientConnectionsMaxIdleTimeString
                = environment.getProperty("dap.fuse.http-client.connection-max-idle-time");
        // Both null and empty values keep the current value. Long.parseLong is not guarded, so a
        // non-numeric value such as "30s" throws NumberFormatException and the configuration fails
        // to build.
        if (null != httpClientConnectionsMaxIdleTimeString && !httpClientConnectionsMaxIdleTimeString.isEmpty()) {
            DWEAIFuseProperties.setHttpClientConnectionMaxIdleTime(Long.parseLong(httpClientConnectionsMaxIdleTimeString));
        }
    }

    @Bean("dw-fuse-default-option")
    @DependsOn("dw-spring-context-utils")
    public DWFuseOption getDefaultOption(Environment environment) {
        String isIgnoreUnassignedXRateLimitHeaderKey = DapPropertiesOptionKey.isIgnoreUnassignedXRateLimitHeader();
        String isXRateLimitHeaderOnKey = DapPropertiesOptionKey.isXRateLimitHeaderOn();
        String isCollectMetricsKey = DapPropertiesOptionKey.isCollectMetrics();
        String isAutoFuseHttpStatusCodeKey = DapPropertiesOptionKey.isAutoFuseHttpStatusCode();
        String inboundErrorHttpStatusCodeKey = DapPropertiesOptionKey.inboundErrorHttpStatusCode();
        String outboundErrorHttpStatusCodeKey = DapPropertiesOptionKey.outboundErrorHttpStatusCode();

        // Defaults, used when a key is unset, are "true", "true", "false", "true", "429" and
        // "503". For example, if only the outbound key is set to 502, the option gets 502 there
        // and 429 inbound.
        String isIgnoreUnassignedXRateLimitHeader = environment.getProperty(isIgnoreUnassignedXRateLimitHeaderKey, String.valueOf(true));
        String isXRateLimitHeaderOn = environment.getProperty(isXRateLimitHeaderOnKey, String.valueOf(true));
        String isCollectMetrics = environment.getProperty(isCollectMetricsKey, String.valueOf(false));
        String isAutoFuseHttpStatusCode = environment.getProperty(isAutoFuseHttpStatusCodeKey, String.valueOf(true));
        String inboundErrorHttpStatusCode = environment.getProperty(inboundErrorHttpStatusCodeKey, String.valueOf(429));
        String outboundErrorHttpStatusCode = environment.getProperty(outboundErrorHttpStatusCodeKey, String.valueOf(503));

        DWFuseOption option = new DWFuseOption();

        option.setIgnoreUnassignedXRateLimitHeader(isIgnoreUnassignedXRateLimitHeader);
        option.setXRateLimitHeaderOn(isXRateLimitHeaderOn);
        option.setCollectMetrics(isCollectMetrics);
        option.setAutoFuseHttpStatusCode(isAutoFuseHttpStatusCode);
        option.setInboundErrorHttpStatusCode(inboundErrorHttpStatusCode);
        option.setOutboundErrorHttpStatusCode(outboundErrorHttpStatusCode);

        // Stores the option in a static slot as well as returning it, so code that reads
        // DWFuseOption's default sees these values once this bean exists.
        DWFuseOption.setDefaultOption(option);
        return option;
    }
}
