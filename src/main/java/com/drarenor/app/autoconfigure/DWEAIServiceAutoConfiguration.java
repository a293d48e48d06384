/*
 * Registers the EAI beans: an exception handler, a DWEAIProperties built from environment
 * properties, the header repository and parser, servlet filters, and an optional callback alarm
 * service. The exception handler is either a class named in the environment or the default one.
 * The properties bean reads many "eai*" keys, treats an unreplaced "@key@" placeholder as unset,
 * stores the result statically and registers the service and callback paths with the token filter.
 * The nested EaiConfiguration takes those paths to register a health-check filter and two
 * method-locate filters, using extra paths from an optional provider when one exists. It also
 * builds the instance, fasync-task and compensation services, which share the optional
 * "fasyncMongo" client and the same condition.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.autoconfigure.condition.DWEAIServiceInstanceCondition;
import com.drarenor.app.common.DWApplicationClassLoader;
import com.drarenor.app.common.DWPathUtils;
import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.eai.DWEAIAttachAppAuthProperties;
import com.drarenor.app.eai.DWEAIProperties;
import com.drarenor.app.eai.DWEAISyncProdProperties;
import com.drarenor.app.eai.EAIExceptionDefaultHandler;
import com.drarenor.app.eai.EAIExceptionHandler;
import com.drarenor.app.eai.fasynctask.FasyncTaskService;
import com.drarenor.app.eai.fasynctask.compensation.CompensationService;
import com.drarenor.app.eai.serviceinstance.ServiceInstanceService;
import com.drarenor.app.service.alarm.DefaultEaiCallbackAlarmService;
import com.drarenor.app.service.alarm.EaiCallbackArarmService;
import com.drarenor.app.service.eai.DWEAIHeaderRepository;
import com.drarenor.app.service.eai.DWEAIServiceDefinitionParser;
import com.drarenor.gateway.filter.DWEaiCallbackMethodLocateFilter;
import com.drarenor.gateway.filter.DWEaiServiceMethodLocateFilter;
import com.drarenor.gateway.filter.EaiHealthCheckFilter;
import com.drarenor.gateway.filter.FilterConfiguration;
import com.drarenor.http.client.DWHttpClient;
import com.mongodb.client.MongoClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * EAI服务组件
 */
@Configuration
@ConditionalOnClass(DWEAIHeaderRepository.class)
//先于容器加载
@AutoConfigureBefore({DWContainerAutoConfiguration.class})
public class DWEAIServiceAutoConfiguration {

    // Spring runs lower orders first, so the health check at 200 comes before the locate filters;
    // both locate filters share 201.
    private static final int EAI_HEALTH_CHECK_FILTER_ORDER = 200;
    private static final int DWEAISERVICEMETHOD_LOCATE_FILTER_ORDER = 201;

    private static Log log = LogFactory.getLog(DWEAIServiceAutoConfiguration.class);

    @Bean("EAIExceptionHandler")
    public EAIExceptionHandler eaiExceptionHandler(Environment environment) {
        EAIExceptionDefaultHandler handler = new EAIExceptionDefaultHandler();
        try {
            // The property holds a fully qualified class name; the empty default selects the
            // built-in handler.
            String eaiExceptionHandlerClazz = environment.getProperty("eaiExceptionHandler", "");
            if (StringUtils.isBlank(eaiExceptionHandlerClazz)
                    || "@eaiExceptionHandler@".equals(eaiExceptionHandlerClazz))
            {
                log.info("use com.drarenor.app.eai.EAIExceptionDefaultHandler as EAIExceptionHandler");
                return handler;
            }
            // The class is resolved through the DWApplicationClassLoader singleton, not this
            // class's own loader.
            DWApplicationClassLoader applicationClassLoader = DWApplicationClassLoader.getInstance();
            Class<?> clazz = applicationClassLoader.loadClass(eaiExceptionHandlerClazz);
            // newInstance needs an accessible no-argument constructor. A ClassCastException from
            // the cast below is not in the catch list, so it propagates out of bean creation.
            Object o = clazz.newInstance();
            log.info(String.format("use %s as EAIExceptionHandler", eaiExceptionHandlerClazz));
            return (EAIExceptionHandler) o;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Loading or instantiation failures are logged and fall back to the default handler,
            // so startup continues.
            log.error("load custom EAIExceptionHandler error", e);
            log.info("use com.drarenor.app.eai.EAIExceptionDefaultHandler as EAIExceptionHandler");
            return handler;
        }
    }

    // Created only when no other DWEAIProperties bean is defined, so an application can supply its
    // own.
    @Bean("DWEaiRestfulUrlProperties")
    @ConditionalOnMissingBean(DWEAIProperties.class)
    public DWEAIProperties getEaiRestfulUrlProperties(Environment env, FilterConfiguration.TokenConfiguration tokenConfiguration) {
        DWEAIProperties properties = new DWEAIProperties();
        properties.setContextPath(DWPathUtils.getContextPath());

        //读取eaiRestfulUrl指定的地址, 该属性从容器环境中传入
        String customBasePath = env.getProperty("eaiRestfulUrl");
        // Trimming comes before the placeholder and empty checks, so a value of "   " becomes ""
        // and leaves the default base path.
        if (customBasePath != null)
            customBasePath = customBasePath.trim();

        // 占位符未被替换时视为未设置
        if("@eaiRestfulUrl@".equals(customBasePath))
            customBasePath = null;

        // 把自定义的basePath设置给DWEAIProperties, 如果没有设置, 使用默认的基础路径
        if (customBasePath != null && customBasePath.length() > 0) {
            properties.setRestfulServiceBasePath(customBasePath);
        }

        //读取eaiRestfulCustomId指定的值, 该属性从容器环境中传入
        //该属性内容是一个字符串
        String customId = env.getProperty("eaiRestfulCustomId");
        if (customId != null) customId = customId.trim();

        if ("@eaiRestfulCustomId@".equals(customId))
            customId = null;

        // 把自定义的customId设置给DWEAIProperties, 如果没有设置, 使用默认的标识
        if (customId != null && customId.length() > 0) {
            properties.setRestfulServicePathIdentifier(customId);
        }

        //初始化eai关键参数
        String appId = env.getProperty("appId");
        // Host product, id and uid fall back to appId. If appId is also absent, they are set to
        // null.
        properties.setHostProd(env.getProperty("eaiHostProd", appId));
        properties.setHostId(env.getProperty("eaiHostId", appId));
        properties.setHostUid(env.getProperty("eaiHostUid", appId));
        properties.setHostVer(env.getProperty("eaiHostVer", "1.0.0"));
        // Retry and concurrence settings are passed on as raw strings, and an empty string means
        // unset.
        properties.setHostRetryTimes(env.getProperty("eaiHostRetrytimes", ""));
        properties.setHostRetryInterval(env.getProperty("eaiHostRetryinterval", ""));
        properties.setHostConcurrence(env.getProperty("eaiHostConcurrence", ""));
        String defaultIp = "0.0.0.0";
        try {
            defaultIp = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LogFactory.getLog(DWEAIServiceAutoConfiguration.class).error("Get Host Address failed!", e);
        }
        properties.setHostIp(env.getProperty("eaiHostIp", defaultIp));
        properties.setServerUrl(env.getProperty("eaiUrl"));
        properties.setServerRegisterServicePath(env.getProperty("eaiUrlRegSrv", "/CROSS/RESTful/regSrv"));
        // parseBoolean gives false for null or any text other than "true" in any letter case.
        properties.setStandardHostProduct(Boolean.parseBoolean(env.getProperty("eaiHostProdIsStandardProduct")));
        String eaiRedisKeyExpireTime = env.getProperty("eaiRedisKeyExpireTime", "1209600");//14*24*60*60
        if ("@eaiRedisKeyExpireTime@".equals(eaiRedisKeyExpireTime))
            eaiRedisKeyExpireTime = "1209600";
        // A value that is not numeric throws NumberFormatException and fails creation of this
        // bean.
        properties.setRedisKeyExpireTime(Long.parseLong(eaiRedisKeyExpireTime));

        // fasync线程池
        String eaiFasyncTaskPoolEnable = env.getProperty("eaiFasyncTaskPoolEnable", "false");
        // Only the exact lowercase "true" enables the pool; "TRUE" leaves the bean's own default.
        if ("true".equals(eaiFasyncTaskPoolEnable))
            properties.setFasyncTaskPoolEnable(true);

        String eaiFasyncTaskExecutorServiceThreads = env.getProperty("eaiFasyncTaskExecutorServiceThreads", "200");
        if ("@eaiFasyncTaskExecutorServiceThreads@".equals(eaiFasyncTaskExecutorServiceThreads))
            eaiFasyncTaskExecutorServiceThreads = "200";
        // The pool size falls back to 200 threads when unset or left as a placeholder; non-numeric
        // text throws NumberFormatException.
        properties.setFasyncTaskExecutorServiceThreads(Integer.parseInt(eaiFasyncTaskExecutorServiceThreads));

        String eaiFasyncTaskExecutorServiceThreadNamePrefix = env.getProperty("eaiFasyncTaskExecutorServiceThreadNamePrefix", "EAIController-fasync-pool-");
        if ("@eaiFasyncTaskExecutorServiceThreadNamePrefix@".equals(eaiFasyncTaskExecutorServiceThreadNamePrefix))
            eaiFasyncTaskExecutorServiceThreadNamePrefix = "EAIController-fasync-pool-";
        properties.setFasyncTaskExecutorServiceThreadNamePrefix(eaiFasyncTaskExecutorServiceThreadNamePrefix);

        //将DWEAIProperties设置到静态属性中
        DWEAIProperties.setProperties(properties);

        //注册token过滤拦截器
        tokenConfiguration.registerUrlPatterns(properties.getRestfulServicePath(),
                properties.getRestfulServiceCallbackPath());

        //生成appToken/appSecret认证属性
        DWEAIAttachAppAuthProperties attachAppAuthProperties = properties.getAttachAppAuthProperties();
        attachAppAuthProperties.setAppToken(env.getProperty("iamApToken", ""));
        attachAppAuthProperties.setAppSecret(env.getProperty("iamApSecret", ""));

        // The EAI-specific flag wins whenever it is present. Example: global "true" and EAI unset
        // gives enabled, while EAI "false" disables it whatever the global value is.
        String globalEnabledString = env.getProperty("dap.app-auth.auto-attach.enabled");
        String eaiEnabledString = env.getProperty("dap.app-auth.auto-attach.eai.enabled");
        String mergedEnabledString = eaiEnabledString == null ? globalEnabledString : eaiEnabledString;
        attachAppAuthProperties.setEnabled(Boolean.parseBoolean(mergedEnabledString));
        attachAppAuthProperties.setExcludeCallback(Boolean.parseBoolean(env.getProperty("dap.app-auth.auto-attach.eai.exclude-callback")));

        // An empty exclude list gives an empty set. "a, b" is split on commas and trimmed to
        // {"a","b"}.
        Set<String> excludeAppIdSet = Collections.emptySet();
        String excludeAppIds = env.getProperty("dap.app-auth.auto-attach.eai.exclude", "");
        if (excludeAppIds.length() > 0){
            List<String> tempList = Arrays.asList(excludeAppIds.split(","));
            excludeAppIdSet = tempList.stream().map(String::trim).collect(Collectors.toSet());
        }
        attachAppAuthProperties.setExcludeProdSet(excludeAppIdSet);

        DWEAISyncProdProperties syncProdProperties = properties.getSyncProdProperties();
        // The sync-product service ids default to empty strings when not configured.
        syncProdProperties.setDoSrvProcessServiceId(env.getProperty("eaiSyncProdDoSrvProcessServiceId", ""));
        syncProdProperties.setDoSrvTestServiceId(env.getProperty("eaiSyncProdDoSrvTestServiceId", ""));
        return properties;
    }

    @Bean("DWEAIHeaderRepository")
    public DWEAIHeaderRepository getDWEAIHeaderRepository() {
        return new DWEAIHeaderRepository();
    }

    @Bean("DWEAIServiceParser")
    public DWEAIServiceDefinitionParser getDWEAIServiceDefinitionParser(DWEAIHeaderRepository eaiHeaderRepository) {
        return new DWEAIServiceDefinitionParser(eaiHeaderRepository);
    }

    // Declared to come after DWContainerAutoConfiguration, while the outer class is declared to
    // come before it.
    @Configuration
    @AutoConfigureAfter(DWContainerAutoConfiguration.class)
    public static class EaiConfiguration {

        @Autowired
        private Environment environment;

        @Autowired
        private ApplicationContext context;

        /**
         * Optional. When no "redisTemplate" bean exists, this stays null and is passed to the
         * locate filter as null.
         */
        @Autowired(required = false)
        @Qualifier("redisTemplate")
        private RedisTemplate<String, Object> redis;

        /**
         * Optional "fasyncMongo" client, shared by the locate filter, instance service and
         * fasync-task service; it is null when absent.
         */
        @Autowired(required = false)
        @Qualifier("fasyncMongo")
        private MongoClient mongoClient;

        @Bean
        public EaiHealthCheckFilter eaiHealthCheckFilterBean(){
            return new EaiHealthCheckFilter();
        }

        @Bean
        public FilterRegistrationBean<EaiHealthCheckFilter> eaiHealthCheckFilter(DWEAIProperties properties) {
            FilterRegistrationBean<EaiHealthCheckFilter> registration = new FilterRegistrationBean<>();
            // Calling the @Bean method inside a @Configuration class returns the container's
            // singleton, so the registration wraps the same filter bean.
            registration.setFilter(eaiHealthCheckFilterBean());
            registration.addUrlPatterns(properties.getRestfulServicePath());
            registration.setOrder(EAI_HEALTH_CHECK_FILTER_ORDER);
            return registration;
        }


        @Bean
        public DWEaiServiceMethodLocateFilter dwEaiMethodLocateFilterBean(DWContainerContext containerContext){
            return new DWEaiServiceMethodLocateFilter(environment, mongoClient, redis, containerContext);
        }

        @Bean
        public FilterRegistrationBean<DWEaiServiceMethodLocateFilter> dwEaiMethodLocateFilter(DWEAIProperties properties, ObjectProvider<DWEAIRestfulUrlRegisterAutoConfiguration.EaiExtraMappingPathProvider> extraMappingPathObjectProvider) {

            DWEAIRestfulUrlRegisterAutoConfiguration.EaiExtraMappingPathProvider extraMappingPathProvider = extraMappingPathObjectProvider.getIfAvailable();

            // The provider's paths replace the default service path instead of being added to it.
            // A provider must include the default path itself if that path should still be
            // filtered.
            String[] paths = {properties.getRestfulServicePath()};

            if(extraMappingPathProvider != null)
                paths = extraMappingPathProvider.getExtraEaiPaths();

            FilterRegistrationBean<DWEaiServiceMethodLocateFilter> registration = new FilterRegistrationBean<>();
            // The filter is looked up from the context by type, so it is the singleton built by
            // dwEaiMethodLocateFilterBean.
            registration.setFilter(context.getBean(DWEaiServiceMethodLocateFilter.class));
            registration.addUrlPatterns(paths);
            registration.setOrder(DWEAISERVICEMETHOD_LOCATE_FILTER_ORDER);
            return registration;
        }


        @Bean
        public DWEaiCallbackMethodLocateFilter dwEaiCallbackMethodLocateFilterBean(
                DWContainerContext containerContext
        ) {
            return new DWEaiCallbackMethodLocateFilter(containerContext);
        }

        @Bean
        public FilterRegistrationBean<DWEaiCallbackMethodLocateFilter> dwEaiCallbackMethodLocateFilter(DWEAIProperties properties, ObjectProvider<DWEAIRestfulUrlRegisterAutoConfiguration.EaiExtraMappingPathProvider> extraMappingPathObjectProvider) {

            DWEAIRestfulUrlRegisterAutoConfiguration.EaiExtraMappingPathProvider extraMappingPathProvider = extraMappingPathObjectProvider.getIfAvailable();

            // Mirrors the service-path registration, but uses the callback path and the provider's
            // extra callback paths.
            String[] paths = {properties.getRestfulServiceCallbackPath()};

            if(extraMappingPathProvider != null)
                paths = extraMappingPathProvider.getExtraEaiCallbackPaths();

            FilterRegistrationBean<DWEaiCallbackMethodLocateFilter> registration = new FilterRegistrationBean<>();
            registration.setFilter(context.getBean(DWEaiCallbackMethodLocateFilter.class));
            registration.addUrlPatterns(paths);
            registration.setOrder(DWEAISERVICEMETHOD_LOCATE_FILTER_ORDER);
            return registration;
        }


        /**
         * The three services share DWEAIServiceInstanceCondition, so the compensation service's
         * two service dependencies exist whenever it is created. It also needs the "dw-httpclient"
         * and RedissonClient beans.
         */
        @Bean
        @Conditional(DWEAIServiceInstanceCondition.class)
        public ServiceInstanceService dwEaiServiceInstanceService(){
            return new ServiceInstanceService(environment, mongoClient);
        }

        @Bean
        @Conditional(DWEAIServiceInstanceCondition.class)
        public FasyncTaskService dwEaiFasyncTaskService(){
            return new FasyncTaskService(mongoClient, environment);
        }

        @Bean
        @Conditional(DWEAIServiceInstanceCondition.class)
        public CompensationService dwEaiServiceFasynctaskCompensationService(
                ServiceInstanceService dwEaiServiceInstanceService,
                FasyncTaskService dwEaiFasyncTaskService,
                @Qualifier("DWEaiRestfulUrlProperties") DWEAIProperties dwEaiProperties,
                @Qualifier("dw-httpclient") DWHttpClient dwHttpclient,
                RedissonClient redisson){
            return new CompensationService(environment,dwEaiServiceInstanceService,dwEaiFasyncTaskService,dwEaiProperties,dwHttpclient,redisson);
        }
    }

    // Created only when the property is exactly "true". A missing or other value leaves no alarm
    // service bean.
    @Bean
    @ConditionalOnProperty(name = "dwMetrics.eaiCallBack.alarm.enable", havingValue = "true")
    EaiCallbackArarmService defaultEaiCallbackAlarmService(){
        return new DefaultEaiCallbackAlarmService();
    }
}
