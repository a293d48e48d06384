/*
 * Copies configuration values into static settings of gateway, exception-output, EAI, class-loader
 * and HTTP-requester classes when this configuration is constructed, so that code reading those
 * statics sees them without bean injection. The constructor handles the simple values, then
 * initDWFuseComponent reads the fuse option properties and the outbound settings for "iam" and
 * installs both as HttpRequester defaults. Every property has a default, so a missing key still
 * produces a setting.
 */
package com.drarenor.app.autoconfigure.staticpattern;

import com.drarenor.app.module.DWModuleClassLoader;
import com.drarenor.gateway.filter.DWInnerInvocationUtils;
import com.drarenor.gateway.fuse.config.DapPropertiesOptionKey;
import com.drarenor.gateway.fuse.config.DapPropertiesOutboundKey;
import com.drarenor.gateway.fuse.config.OutboundConfig;
import com.drarenor.gateway.fuse.config.OutboundConfigBuilder;
import com.drarenor.gateway.fuse.execute.DWFuseOption;
import com.drarenor.gateway.output.StandardExceptionOutput;
import com.drarenor.gateway.service.eai.EaiService;
import com.drarenor.iam.HttpRequester;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfigureOrder;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.env.Environment;

@Configuration
@AutoConfigureOrder(value= Ordered.HIGHEST_PRECEDENCE)
public class DWStaticPatternCodeAutoConfiguration {

    /**
     * All the work happens in the constructor, so the statics are set as soon as Spring
     * instantiates this class; the class declares no bean methods.
     */
    public DWStaticPatternCodeAutoConfiguration(Environment environment,
                                                @Value("${thisDapUrl:}") String thisDapUrl,
                                                @Value("${dwExceptionOutputDebugInfo:true}") String outputDebugInfoValue,
                                                @Value("${dap.module.name.alias:}") String[] groupNameAlias,
                                                @Value("${dap.exception.message.i18n.enable:false}")boolean enableErrorMessageI18N,
                                                @Value("${dap.exception.message.i18n.exclude.codes:}")String excludeCodes) {
        DWInnerInvocationUtils.setThisDapUrl(thisDapUrl);
        DWInnerInvocationUtils.setGroupNameAlias(groupNameAlias);
        // Debug output stays on unless the value is exactly "false" ignoring case, so "FALSE"
        // turns it off but "no" or "0" leaves it on.
        StandardExceptionOutput.setOutputDebugInfo(! "false".equalsIgnoreCase(outputDebugInfoValue));
        StandardExceptionOutput.setEnableExceptionMessageI18N(enableErrorMessageI18N);
        Set<String> errorCodes = new HashSet<>();
        // A null, empty or blank value leaves the set empty. Only the whole string is trimmed: "
        // A01,B02 " gives {"A01","B02"}, but "A01, B02" gives {"A01"," B02"} with the space kept.
        if(Objects.nonNull(excludeCodes) && !excludeCodes.trim().isEmpty()){
            String[] codes = excludeCodes.trim().split(",");
            errorCodes.addAll(Arrays.asList(codes));
        }
        StandardExceptionOutput.setExcludeErrorCodes(errorCodes);
        // getProperty returns null when eaiUrl is not set, and that null is passed to setEaiUrl
        // unchanged.
        EaiService.setEaiUrl(environment.getProperty("eaiUrl"));

        // The separator defaults to "#" when the property is absent.
        String otherModuleResourceNameSeparator = environment
                .getProperty("dap.modular.class-loader.other-module-resource-name-separator", "#");
        DWModuleClassLoader.setOtherModuleResourceNameSeparator(otherModuleResourceNameSeparator);
        // init DWFuseComponent
        initDWFuseComponent(environment);
    }


    /**
     * Runs the option step first and the outbound step second. Each step sets its own
     * HttpRequester default.
     */
    public void initDWFuseComponent(Environment environment) {
        // init DWFuseOption
        initDWFuseOption(environment);
        // init DWFuseOutboundConfig
        initDWFuseOutboundConfig(environment);
    }


    /**
     * The property key names come from DapPropertiesOptionKey. Every value is read and passed on
     * as a string, and parsing is left to DWFuseOption.
     */
    public void initDWFuseOption(Environment environment) {
        String isIgnoreUnassignedXRateLimitHeaderKey = DapPropertiesOptionKey.isIgnoreUnassignedXRateLimitHeader();
        String isXRateLimitHeaderOnKey = DapPropertiesOptionKey.isXRateLimitHeaderOn();
        String isCollectMetricsKey = DapPropertiesOptionKey.isCollectMetrics();
        String isAutoFuseHttpStatusCodeKey = DapPropertiesOptionKey.isAutoFuseHttpStatusCode();
        String inboundErrorHttpStatusCodeKey = DapPropertiesOptionKey.inboundErrorHttpStatusCode();
        String outboundErrorHttpStatusCodeKey = DapPropertiesOptionKey.outboundErrorHttpStatusCode();

        // Defaults when a key is absent: the two header flags "true", metrics "false", auto fuse
        // on status code "true", inbound status "429", outbound status "503".
        String isIgnoreUnassignedXRateLimitHeader = environment
                .getProperty(isIgnoreUnassignedXRateLimitHeaderKey, String.valueOf(true));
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

        HttpRequester.setDefaultDWFuseOption(option);
    }

    /**
     * Only the outbound target named "iam" is configured here. Each key is built from that name
     * through DapPropertiesOutboundKey.
     */
    public void initDWFuseOutboundConfig(Environment environment) {
        String key = "iam";

        String enableKey = DapPropertiesOutboundKey.enable(key);
        String failureRateKey = DapPropertiesOutboundKey.failureRate(key);
        String openSecKey = DapPropertiesOutboundKey.openSec(key);
        String halfOpenCalculateSizeKey = DapPropertiesOutboundKey.halfOpenCalculateSize(key);
        String closeCalculateSizeKey = DapPropertiesOutboundKey.closeCalculateSize(key);

        // Defaults when absent: disabled ("false"), failure rate 50, open seconds 60, half-open
        // calculate size 10, close calculate size 100, all passed to the builder as strings.
        String enable = environment.getProperty(enableKey, "false");
        String failureRate = environment.getProperty(failureRateKey, String.valueOf(50));
        String openSec = environment.getProperty(openSecKey, String.valueOf(60));
        String halfOpenCalculateSize = environment.getProperty(halfOpenCalculateSizeKey, String.valueOf(10));
        String closeCalculateSize = environment.getProperty(closeCalculateSizeKey, String.valueOf(100));

        OutboundConfig outboundConfig = new OutboundConfigBuilder(key)
                .enable(enable)
                .failureRate(failureRate)
                .openSec(openSec)
                .halfOpenCalculateSize(halfOpenCalculateSize)
                .closeCalculateSize(closeCalculateSize)
                .build();
        HttpRequester.setDefaultOutBoundConfig(outboundConfig);
    }
}
