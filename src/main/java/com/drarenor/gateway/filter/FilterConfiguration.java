/*
 * Registers the gateway's servlet filters and the permission beans they use, reading settings from
 * the Spring Environment at startup. Each nested configuration wraps a filter in a
 * FilterRegistrationBean with URL patterns and an order, and lower orders run first. The sidecar
 * protocol filter runs first (Integer.MIN_VALUE), then the standard header filter, then security
 * context init (99999), allow-anonymous (100000), token (100001), service permission and log
 * context (both 100002), and the response size limit filter last (Integer.MAX_VALUE). The token
 * configuration also builds the service permission config that the permission util and the AOP
 * advisor depend on.
 */
package com.drarenor.gateway.filter;

import com.drarenor.app.autoconfigure.DWContainerAutoConfiguration;
import com.drarenor.app.autoconfigure.condition.DWAPIPermissionEnableCondition;
import com.drarenor.app.service.AllowAnonymous;
import com.drarenor.gateway.fuse.config.DapPropertiesOptionKey;
import com.drarenor.gateway.service.permission.DWSecurityContextInitFilter;
import com.drarenor.gateway.service.permission.DWServicePermissionFilter;
import com.drarenor.gateway.service.permission.aop.DWAPIPermissionInterceptor;
import com.drarenor.gateway.service.permission.config.DWServicePermissionConfig;
import com.drarenor.gateway.service.permission.metadata.DWAPIPermission;
import com.drarenor.gateway.service.permission.metadata.DWDeductCountMode;
import com.drarenor.gateway.service.permission.util.DWAPIPermissionUtil;
import com.drarenor.service.permission.auth.DWIAMAuthorizationVerifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.env.Environment;

@Configuration
@AutoConfigureAfter(DWContainerAutoConfiguration.class)
public class FilterConfiguration {
	
    /**
     * Integer.MIN_VALUE puts the sidecar filter ahead of every other ordered filter. The standard
     * header order one above it cannot overflow.
     */
    private static final int SIDECAR_PROTOCAL_FILTER_ORDER = Integer.MIN_VALUE;
    private static final int STANDARD_HEADER_FILTER_ORDER = SIDECAR_PROTOCAL_FILTER_ORDER + 1;
    
    /**
     * Anchor for the restful chain. The orders below are offsets from it, so moving it shifts the
     * whole chain together.
     */
    private static final int ALLOW_ANONYMOUS_FILTER_ORDER = 100000;
  //服务会话初始化拦截器, 需要早于允许匿名过滤器
    public static final int SECURITY_CONTEXT_INIT_FILTER_ORDER = ALLOW_ANONYMOUS_FILTER_ORDER - 1;
    
    public static final int TOKEN_FILTER_ORDER = ALLOW_ANONYMOUS_FILTER_ORDER + 1;
    /**
     * Service permission and log context both evaluate to 100002, so these values alone do not
     * decide which of the two runs first.
     */
    public static final int SERVICE_PERMISSION_FILTER_ORDER = ALLOW_ANONYMOUS_FILTER_ORDER + 2;
    public static final int LOG_CONTEXT_FILTER_ORDER = ALLOW_ANONYMOUS_FILTER_ORDER + 2;

    /**
     * Permission switches are read in dwServicePermissionConfig, where the user and tenant
     * switches default to false and the trust chain switch defaults to true.
     */
    static final String KEY_USER_PERMISSION_ON = "dap.user.permission.enable";
    static final String KEY_TENANT_PERMISSION_ON = "dap.tenant.permission.enable";
    static final String KEY_API_PERMISSION_DEDUCT_COUNT_TIMING = "dap.api.permission.deduct-count-timing";
    static final String KEY_TRUST_CHAIN_ON = "dap.trust.chain.on";
    /**
     * These keys are read with no default, so an absent property leaves the matching config field
     * null.
     */
    static final String KEY_APP_ID = "appId";
    static final String KEY_IAM_URL = "iamUrl";
    static final String KEY_CAC_URL = "cacUrl";
    static final String KEY_RAM_URL = "ramUrl";
    static final String KEY_APP_TOKEN = "iamApToken";
    
	@Configuration
    public static class SidecarProtocalConfiguration{

        @Bean
        public FilterRegistrationBean<SidecarProtocalFilter> sidecarProtocalFilter() {
            final FilterRegistrationBean<SidecarProtocalFilter> registration = new FilterRegistrationBean<>();
            registration.setFilter(new SidecarProtocalFilter());
            registration.addUrlPatterns("/sidecar/*");
            registration.setOrder(SIDECAR_PROTOCAL_FILTER_ORDER);
            return registration;
        }

    }
    

    @Configuration
    public static class ResponseSizeLimitConfiguration  {

        @Bean
        public FilterRegistrationBean<ResponseSizeLimitFilter> responseSizeLimitFilter(Environment environment) {
            // Warn size defaults to -1 and limit size to 30. Integer.valueOf throws
            // NumberFormatException on a non-numeric property, which fails bean creation at
            // startup.
            String defaultResponseWarnSize = String.valueOf(-1);
            int warn = Integer.valueOf(environment.getProperty("responseWarnSize", defaultResponseWarnSize));

            String defaultResponseLimitSize = String.valueOf(30);
            int limit = Integer.valueOf(environment.getProperty("responseLimitSize", defaultResponseLimitSize));

            String defaultResponseOverSizeAction = ResponseSizeLimitFilter.DEFAULT_RESPONSE_OVER_SIZE_ACTION.getText();
            // An absent property falls back to the text of the filter's default action, so
            // fromString gets that text back.
            ResponseSizeLimitFilter.ResponseOverSizeAction responseOverSizeAction = ResponseSizeLimitFilter.ResponseOverSizeAction.fromString(environment.getProperty("responseOverSizeAction", defaultResponseOverSizeAction));

            final FilterRegistrationBean<ResponseSizeLimitFilter> registration = new FilterRegistrationBean<>();
            registration.setFilter(new ResponseSizeLimitFilter(warn, limit, responseOverSizeAction));
            registration.addUrlPatterns("/*");
            // Integer.MAX_VALUE puts this filter after all other ordered filters, and it covers
            // every path.
            registration.setOrder(Integer.MAX_VALUE);
            return registration;
        }
    }
	
	@Configuration
    @AutoConfigureAfter(DWContainerAutoConfiguration.class)
    public static class TokenConfiguration {
        private Log log = LogFactory.getLog(TokenConfiguration.class);

        /**
         * Every registration in TokenConfiguration shares this pattern list. The constructor seeds
         * it with two restful paths, and duplicates are kept.
         */
        private List<String> urlPatterns = new ArrayList<>();

        public TokenConfiguration() {
            registerUrlPatterns("/restful/service/*",
                                "/restful/standard/*");
        }

        /**
         * Appends patterns to the shared list. A registration only sees them if this runs before
         * its bean method calls getUrlPatterns, because that method copies the list at that
         * moment.
         */
        public void registerUrlPatterns(String... extraPatterns){
            // A null array throws NullPointerException here. Null elements inside the array are
            // not checked.
            Objects.requireNonNull(extraPatterns);
            this.urlPatterns.addAll(Arrays.asList(extraPatterns));
        }

        private String[] getUrlPatterns(){
            // Returns an array copy, so later registerUrlPatterns calls do not change
            // registrations that were already built.
            return this.urlPatterns.toArray(new String[this.urlPatterns.size()]);
        }

        // 非登入情境允許匿名访问过滤器
        @Bean
        @ConditionalOnMissingBean(AllowAnonymousFilter.class)
        public AllowAnonymousFilter restfulAllowAnonymousFilter(){
            // Used only when no other AllowAnonymousFilter bean exists, so an application can
            // supply its own.
            return new TokenAllowAnonymousFilter();
        }

        // 允許匿名請求的過濾器(@AllowAnonymous)
        @Bean
        @DependsOn("DWEaiRestfulUrlProperties")
        @ConditionalOnClass(AllowAnonymous.class)
        public FilterRegistrationBean<AllowAnonymousFilter> allowAnonymousFilter(@Autowired AllowAnonymousFilter
                                                                                                 restfulAllowAnonymousFilter) {
            // Registers whichever AllowAnonymousFilter bean was injected, either the default above
            // or an application's own.
            FilterRegistrationBean<AllowAnonymousFilter> registration = new FilterRegistrationBean<>();
            registration.setFilter(restfulAllowAnonymousFilter);
            registration.addUrlPatterns(getUrlPatterns());
            registration.setOrder(ALLOW_ANONYMOUS_FILTER_ORDER);
            return registration;
        }

        // 添加登入通道验证过滤器
        @ConditionalOnMissingBean(AuthenticationFilter.class)
        @Bean
        public AuthenticationFilter restfulTokenFilterBean(){
            // Default authentication filter, replaced by any other AuthenticationFilter bean.
            return new TokenFilter();
        }

        // 注册登入验证过滤器
        @Bean
        @DependsOn("DWEaiRestfulUrlProperties")
        public FilterRegistrationBean<AuthenticationFilter> restfulTokenFilter(@Autowired AuthenticationFilter restfulTokenFilterBean){
            FilterRegistrationBean<AuthenticationFilter> registration = new FilterRegistrationBean<>();
            registration.setFilter(restfulTokenFilterBean);
            registration.addUrlPatterns(getUrlPatterns());
            registration.setOrder(TOKEN_FILTER_ORDER);
            return registration;
        }

        @Bean("dw-api-permission-util")
        public DWAPIPermissionUtil dwapiPermissionUtil(@Autowired @Qualifier("dw-service-permission-config") DWServicePermissionConfig config){
            // Combines the permission config bean with a new IAM authorization verifier. The
            // advisor below receives this util by its qualifier name.
            return new DWAPIPermissionUtil(config,new DWIAMAuthorizationVerifier());
        }

        @Bean("dw-api-permission-advisor")
        @Conditional(DWAPIPermissionEnableCondition.class)
        public DefaultPointcutAdvisor dwApiPermissionAdvisor(@Autowired @Qualifier("dw-api-permission-util") DWAPIPermissionUtil dwapiPermissionUtil){
            // A null class annotation matches any class. Methods must carry DWAPIPermission, and
            // true also looks up the annotation on superclasses and interfaces.
            AnnotationMatchingPointcut pointcut = new AnnotationMatchingPointcut(null, DWAPIPermission.class,true);
            // Created only when DWAPIPermissionEnableCondition matches. Each matching method call
            // then goes through DWAPIPermissionInterceptor.
            DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor();
            advisor.setPointcut(pointcut);
            advisor.setAdvice(new DWAPIPermissionInterceptor(dwapiPermissionUtil));
            return advisor;
        }

        @Bean("dw-service-permission-config")
        public DWServicePermissionConfig dwServicePermissionConfig(Environment environment){
            DWServicePermissionConfig config = new DWServicePermissionConfig();
            // Boolean.parseBoolean gives true only for "true" in any case. For example,
            // dap.trust.chain.on=yes turns the trust chain off, even though it defaults to on.
            String validUserPermission = environment.getProperty(KEY_USER_PERMISSION_ON,String.valueOf(false));
            String validTenantPermission = environment.getProperty(KEY_TENANT_PERMISSION_ON,String.valueOf(false));
            String openTrustChain = environment.getProperty(KEY_TRUST_CHAIN_ON,String.valueOf(true));
            config.setValidUserPermission(Boolean.parseBoolean(validUserPermission));
            config.setValidTenantPermission(Boolean.parseBoolean(validTenantPermission));
            config.setOpenTrustChain(Boolean.parseBoolean(openTrustChain));
            config.setAppId(environment.getProperty(KEY_APP_ID));
            config.setIamHostUrl(environment.getProperty(KEY_IAM_URL));
            config.setCacHostUrl(environment.getProperty(KEY_CAC_URL));
            config.setRamHostUrl(environment.getProperty(KEY_RAM_URL));
            config.setAppToken(environment.getProperty(KEY_APP_TOKEN));
            // The authorization mode comes from the same helper the enable condition uses, so the
            // config and the advisor condition agree.
            config.setApiAuthorizationMode(DWAPIPermissionEnableCondition.getAuthorizationMode(environment));

            // An absent key leaves the default deduct mode null. Otherwise the text must exactly
            // match a DWDeductCountMode constant name, or valueOf throws IllegalArgumentException
            // at startup.
            String apiPermissionDeductCountTimingString = environment.getProperty(KEY_API_PERMISSION_DEDUCT_COUNT_TIMING);
            if (apiPermissionDeductCountTimingString == null){
                config.setDefaultDeductCountMode(null);
            } else {
                config.setDefaultDeductCountMode(DWDeductCountMode.valueOf(apiPermissionDeductCountTimingString));
            }

            return config;
        }

        @Bean
        @DependsOn("dw-service-permission-config")
        public DWSecurityContextInitFilter securityContextInitFilterBean(){
            return new DWSecurityContextInitFilter();
        }

        @Bean
        public FilterRegistrationBean<DWSecurityContextInitFilter> securityContextInitFilter(){
            FilterRegistrationBean<DWSecurityContextInitFilter> registrationBean = new FilterRegistrationBean<>();
            // Inside a @Configuration class, this direct call returns the container's singleton
            // filter, not a second instance.
            registrationBean.setFilter(securityContextInitFilterBean());
            registrationBean.addUrlPatterns(getUrlPatterns());
            // 100000 - 1 = 99999, one step ahead of the allow-anonymous filter.
            registrationBean.setOrder(SECURITY_CONTEXT_INIT_FILTER_ORDER);
            return registrationBean;
        }

        @Bean
        @DependsOn("dw-service-permission-config")
        public DWServicePermissionFilter servicePermissionFilterBean(){
            // Created after the permission config bean for the same reason as the security context
            // filter.
            return new DWServicePermissionFilter();
        }

        @Bean
        public FilterRegistrationBean<DWServicePermissionFilter> servicePermissionFilter(){
            FilterRegistrationBean<DWServicePermissionFilter> registrationBean = new FilterRegistrationBean<>();
            registrationBean.setFilter(servicePermissionFilterBean());
            registrationBean.addUrlPatterns(getUrlPatterns());
            // 100000 + 2 = 100002, so this filter runs after the token filter at 100001.
            registrationBean.setOrder(SERVICE_PERMISSION_FILTER_ORDER);
            return registrationBean;
        }

        // log上下文资讯
        @Bean
        public LogContextFilter restfulLogContextFilterBean(){
            // Filter that sets up log context for restful requests, registered below on the shared
            // pattern list.
            return new LogContextFilter();
        }

        @Bean
        public FilterRegistrationBean<LogContextFilter> restfulLogContextFilter(){
            FilterRegistrationBean<LogContextFilter> registrationBean = new FilterRegistrationBean<>();
            registrationBean.setFilter(restfulLogContextFilterBean());
            registrationBean.addUrlPatterns(getUrlPatterns());
            // Shares order 100002 with the service permission filter.
            registrationBean.setOrder(LOG_CONTEXT_FILTER_ORDER);
            return registrationBean;
        }
    }
    
    /**
     * This whole block, including the cross-domain properties bean, is skipped when a
     * StandardHeaderFilter bean already exists.
     */
    @ConditionalOnMissingBean(StandardHeaderFilter.class)
    @Configuration
    public static class StandardOutputConfiguration {

        private static final String KEY_ACCESS_CONTROL_ALLOW_ORIGIN = "accessControlAllowOrigin";
        private static final String KEY_ACCESS_CONTROL_ALLOW_HEADERS = "accessControlAllowHeaders";
        private static final String KEY_ACCESS_CONTROL_ALLOW_METHODS = "accessControlAllowMethods";
        private static final String KEY_ACCESS_CONTROL_MAX_AGE = "accessControlMaxAge";

        /**
         * Defaults: any origin, only the "token" header, only POST, and a max age of 86400 seconds
         * (one day).
         */
        private static final String DEFAULT_ACCESS_CONTROL_ALLOW_ORIGIN = "*";
        private static final String DEFAULT_ACCESS_CONTROL_ALLOW_HEADERS = "token";
        private static final String DEFAULT_ACCESS_CONTROL_ALLOW_METHODS = "POST";
        private static final String DEFAULT_ACCESS_CONTROL_AGE = "86400";

        @Bean
        public DWCrossDomainProperties crossDomainProperties(
                Environment environment,
                ObjectProvider<List<DWCrossDomainProperties.UrlPatterns>> urlPatternsListProvider
        ){

            DWCrossDomainProperties crossDomainProperties = new DWCrossDomainProperties();

            // With no UrlPatterns list bean, the empty-list supplier is used and no extra patterns
            // are added.
            List<DWCrossDomainProperties.UrlPatterns> urlPatternsList = urlPatternsListProvider.getIfAvailable(Collections::emptyList);
            for (DWCrossDomainProperties.UrlPatterns urlPatterns : urlPatternsList) {
                // add SPI.get() result.
                crossDomainProperties.addUrlPatterns(urlPatterns.get());
            }

            String allowOrigin = environment.getProperty(KEY_ACCESS_CONTROL_ALLOW_ORIGIN, DEFAULT_ACCESS_CONTROL_ALLOW_ORIGIN);
            String allowMethods = environment.getProperty(KEY_ACCESS_CONTROL_ALLOW_METHODS, DEFAULT_ACCESS_CONTROL_ALLOW_METHODS);
            String allowHeaders = environment.getProperty(KEY_ACCESS_CONTROL_ALLOW_HEADERS, DEFAULT_ACCESS_CONTROL_ALLOW_HEADERS);
            String maxAge = environment.getProperty(KEY_ACCESS_CONTROL_MAX_AGE, DEFAULT_ACCESS_CONTROL_AGE);

            // put returns the properties object, so the four CORS headers are added in one chain
            // from configured or default values.
            crossDomainProperties
                    .put("Access-Control-Allow-Origin", allowOrigin)
                    .put("Access-Control-Allow-Headers", allowHeaders)
                    .put("Access-Control-Allow-Methods", allowMethods)
                    .put("Access-Control-Max-Age", maxAge);

            return crossDomainProperties;
        }

        @Bean
        public FilterRegistrationBean<StandardHeaderFilter> standardHeaderFilter(
                DWCrossDomainProperties properties
        ){

            // The filter receives the header settings collected above.
            StandardHeaderFilter standardHeaderFilterInstance = new StandardHeaderFilter(properties.getSettings());
            final FilterRegistrationBean<StandardHeaderFilter> registration = new FilterRegistrationBean<>();
            registration.setFilter(standardHeaderFilterInstance);
            registration.addUrlPatterns("/restful/*");
            registration.addUrlPatterns(properties.getUrlPatterns());
            // MIN_VALUE + 1 runs this filter right after the sidecar filter and before the restful
            // chain.
            registration.setOrder(STANDARD_HEADER_FILTER_ORDER);
            return registration;
        }

    }
    
    /**
     * Skipped when an ExceptionFilter bean already exists. This method builds one bean and does
     * not register it with an order.
     */
    @ConditionalOnMissingBean(ExceptionFilter.class)
    @Configuration
    public static class ExceptionConfiguration{

        @Bean
        public ExceptionFilter exceptionFilter(ApplicationContext context){
            ExceptionFilter exceptionFilter = new ExceptionFilter();

            // Defaults to true. Boolean.valueOf treats any text other than "true", in any case, as
            // false.
            String isAutoFuseHttpStatusCode = context.getEnvironment().getProperty(DapPropertiesOptionKey.isAutoFuseHttpStatusCode(), String.valueOf(true));
            exceptionFilter.setAutoFuseHttpStatusCode(Boolean.valueOf(isAutoFuseHttpStatusCode));

            return exceptionFilter;
        }
    }
}
