/*
 * Builds the DAO SQL filter chain bean from configuration. If the dao properties give a custom
 * chain with a "true:" prefix, the listed classes are loaded and instantiated in order and replace
 * the defaults. Otherwise a default chain is assembled in a fixed order: management field filter
 * (only when enabled), tenant isolation, SQL injection check, fixed field value filter, then an
 * optional data permission filter. Either way, a metadata pre-load filter may be appended at the
 * end. Filter classes are loaded through the application class loader and created with their
 * no-arg constructors, so a bad class name or a failing constructor aborts bean creation.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.common.DWApplicationClassLoader;
import com.drarenor.app.dao.filter.DWFieldValueFilter;
import com.drarenor.app.dao.filter.DWSQLFilterChain;
import com.drarenor.app.dao.filter.DWSQLInjectionCheckFilter;
import com.drarenor.app.dao.filter.DWSQLManagementFieldFilter;
import com.drarenor.app.dao.filter.DWSQLPreLoadMetadataFilter;
import com.drarenor.app.dao.filter.DWSQLTenantIsolationFilter;
import com.drarenor.app.dao.filter.IDWManagementFieldResolver;
import com.drarenor.app.dao.filter.IDWSQLFilter;
import com.drarenor.app.dao.properties.DWDaoProperties;
import com.drarenor.app.data.DWDataSetInsertOption;
import com.drarenor.app.data.generator.DWSnowFlakeValueGenerator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.env.Environment;

@Configuration
@DependsOn("dw-dao-properties")
public class DWSQLFilterChainAutoConfiguration {

    /**
     * This bean exists only when the property is "true"; it maps the "${primaryKey}" placeholder
     * to a snowflake value generator.
     */
    @Bean("fixedFieldValueGeneratorSettings")
    @ConditionalOnProperty(value = "dw.dao.fixed.field.value.generator.enabled", havingValue = "true", matchIfMissing = false)
    public List<DWDataSetInsertOption.DWFieldValueGeneratorSetting> getDWFieldValueGeneratorSetting() {
        List<DWDataSetInsertOption.DWFieldValueGeneratorSetting> list = new ArrayList<>();
        list.add(new DWDataSetInsertOption.DWFieldValueGeneratorSetting ("${primaryKey}", new DWSnowFlakeValueGenerator()));
        return list;
    }


    /**
     * The generator settings are injected as not required, so the chain still builds when the
     * conditional settings bean above is disabled.
     */
    @Bean("dw-sqlFilterChain")
    @DependsOn("tenantAutoConfiguration")
    public DWSQLFilterChain getSQLFilterChain(Environment environment, @Autowired(required = false) List<DWDataSetInsertOption.DWFieldValueGeneratorSetting> fixedFieldValueGeneratorSettings) throws Exception {

        // A non-null result replaces the whole default chain, so none of the default filters below
        // are added; only the pre-load filter can still be appended.
        List<IDWSQLFilter> filters = getCustomFilters();

        if (filters == null) {
            //按以下次序创建默认的过滤器链
            filters = new ArrayList<>();
            //1. 管理字段拦截器
            if (DWSQLManagementFieldFilter.isEnabled()) {
                // The filter is given a resolver whose class name comes from the management field
                // properties.
                DWSQLManagementFieldFilter filter = getDefaultMgmtFieldSQLFilter();
                filters.add(filter);
            }
            //2. 多租户(TenantID)拦截器
            DWSQLTenantIsolationFilter filter = new DWSQLTenantIsolationFilter();
            filters.add(filter);
            //3. SQL注入检查过滤器
            DWSQLInjectionCheckFilter dwsqlInjectionCheckFilter = new DWSQLInjectionCheckFilter();
            // SQL injection checking stays on when the property is missing.
            dwsqlInjectionCheckFilter.setCheckSqlInjection(environment.getProperty("dap.dwdao.query.check-sql-injection", Boolean.class, true));
            filters.add(dwsqlInjectionCheckFilter);
            // 3.5 固定字段取值拦截器
            DWFieldValueFilter dwFieldValueFilter = new DWFieldValueFilter();
            dwFieldValueFilter.setFixedFieldValueGeneratorSettings(fixedFieldValueGeneratorSettings);
            filters.add(dwFieldValueFilter);

            //4. 数据权限(DataPermission)拦截器
            IDWSQLFilter dataPermSqlFilter = getDataPermissionSQLFilter();
            // The filter is null when no data permission filter class name is configured, and is
            // then skipped.
            if(dataPermSqlFilter != null) {
                filters.add(dataPermSqlFilter);
            }
        }

        //DWSQLPreLoadMetadataFilter放在最后
        String preLoad = environment.getProperty("dap.dwdao.metadata.pre-load-on-sql-filter", "false");
        // Only a case-insensitive "true" enables this filter; the default is "false". It is added
        // after both the custom and the default lists, so it ends up last in either case.
        if (Boolean.parseBoolean(preLoad)) {
            filters.add(new DWSQLPreLoadMetadataFilter());
        }

        // The chain receives the filters in the order they were added to the list.
        return new DWSQLFilterChain(filters);
    }

    /**
     * Loads the resolver class named in the management field properties and creates it by
     * reflection; load or instantiation errors propagate to the bean method.
     */
    private static IDWManagementFieldResolver getResolver() throws Exception {
        String mgmtFieldResolverClazz = DWDaoProperties.getDefaultProperties().getMgmtFieldProperties().getMgmtFieldResolver();
        Class<?> resolverClass = DWApplicationClassLoader.getInstance().loadClass(mgmtFieldResolverClazz);
        return (IDWManagementFieldResolver) resolverClass.newInstance();
    }

    private static DWSQLManagementFieldFilter getDefaultMgmtFieldSQLFilter() throws Exception {
        IDWManagementFieldResolver resolver = getResolver();
        return new DWSQLManagementFieldFilter(resolver);
    }

    /**
     * Returns null when no class name is configured; otherwise it returns a reflectively created
     * instance of the named class.
     */
    private static IDWSQLFilter getDataPermissionSQLFilter() throws Exception {
        IDWSQLFilter result = null;
        String dataPermSqlFilterClassName = DWDaoProperties.getDefaultProperties().getDaoSqlFilterProperties().getDataPermSqlFilter();
        if(dataPermSqlFilterClassName != null) {
            Class<?> dataPermSqlFilterClass = DWApplicationClassLoader.getInstance().loadClass(dataPermSqlFilterClassName);
            result = (IDWSQLFilter)dataPermSqlFilterClass.newInstance();
        }
        return result;
    }

    /*
    filter-chian-custom: true:com.example.FilterA,com.example.FilterB
     */
    private List<IDWSQLFilter> getCustomFilters() throws Exception {
        // A null result tells the caller to build the default chain; the list becomes non-null
        // only when the prefix matches.
        List<IDWSQLFilter> customFilters = null;

        String dwsqlFilterChianCustom = DWDaoProperties.getDefaultProperties().getDaoSqlFilterProperties().getDwsqlFilterChianCustom();
        if(dwsqlFilterChianCustom != null) {
            // The prefix check is case-insensitive, so "TRUE:a.B" matches, while "false:a.B" or a
            // missing value keeps null. The substring below works for both cases because the
            // prefix length is the same.
            if (dwsqlFilterChianCustom.toLowerCase().startsWith("true:")) {
                customFilters = new ArrayList<>();

                String customFiltersString = dwsqlFilterChianCustom.substring("true:".length());
                // Each comma-separated entry is loaded as a class name exactly as it was split.
                String[] parts  = customFiltersString.split(",");
                IDWSQLFilter filter;
                for(String clazzString: parts) {
                    Class<?> clazz = DWApplicationClassLoader.getInstance().loadClass(clazzString);
                    // The management field filter needs a resolver in its constructor, so it is
                    // built by the same helper the default chain uses rather than by no-arg
                    // reflection.
                    if(clazz == DWSQLManagementFieldFilter.class) {
                        filter = getDefaultMgmtFieldSQLFilter();
                    }
                    else {
                        filter = (IDWSQLFilter)clazz.newInstance();
                    }
                    customFilters.add(filter);
                }
            }
        }

        return customFilters;
    }

}
