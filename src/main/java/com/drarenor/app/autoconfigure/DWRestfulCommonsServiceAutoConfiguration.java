/*
 * Registers the REST commons-service settings and a provider that pairs every commons service
 * interface, grouped by key, with its implementations. Both maps are collected through static
 * DWCommonsServiceUtil calls. The class applies only when DWServiceCommonsProvider is on the
 * classpath and dap.service.commons.enabled is "true" or unset.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.commons.config.DWServiceCommonsProperties;
import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;
import com.drarenor.app.service.commons.utils.DWCommonsServiceUtil;

import java.util.List;
import java.util.Map;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(DWServiceCommonsProvider.class)
@AutoConfigureBefore(DWContainerAutoConfiguration.class)
@ConditionalOnProperty(prefix = "dap.service.commons.", name = "enabled", havingValue = "true", matchIfMissing = true)
public class DWRestfulCommonsServiceAutoConfiguration {

    /**
     * One constant serves as both the bean name and the name in the missing-bean check, so the two
     * cannot drift apart.
     */
    private static final String BEAN_DW_SERVICE_COMMONS_PROVIDER = "dw-service-commons-provider";

    @Bean(name = "dw-service-commons-properties")
    public DWServiceCommonsProperties dwServiceCommonsProperties(){
        return new DWServiceCommonsProperties();
    }

    /**
     * An application can replace the provider by defining its own bean under this name. When it
     * does, neither DWCommonsServiceUtil scan below runs.
     */
    @Bean(BEAN_DW_SERVICE_COMMONS_PROVIDER)
    @ConditionalOnMissingBean(name = BEAN_DW_SERVICE_COMMONS_PROVIDER)
    public DWServiceCommonsProvider serviceCommonsProvider(){

        // 取得所有restful通用服務定義
        Map<String, List<Class<?>>> commonsInterfaces = DWCommonsServiceUtil.getCommonsServiceInterfaces();

        // 取得所有restful通用服務實作類別
        Map<String, List<DWServiceInfo>> commonImplements = DWCommonsServiceUtil.getCommonsServiceImplements();

        // 登記commons service 定義及實作.
        return new DWServiceCommonsProvider(commonsInterfaces, commonImplements);
    }
}
