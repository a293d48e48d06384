package com.drarenor.app.autoconfigure;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.service.restful.DWRestfulHeaderRepository;
import com.drarenor.app.service.restful.DWRestfulServiceDefinitionParser;
import com.drarenor.gateway.filter.DWRestfulMethodLocateFilter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(DWRestfulHeaderRepository.class)
@AutoConfigureBefore(DWContainerAutoConfiguration.class)
public class DWRestfulStandardServiceAutoConfiguration {

    /**
     * Servlet filters with lower order values run first, so the locate filter at 101 runs right
     * after whatever filter holds order 100.
     */
    public static final int RESTFUL_URL_RULE_FILTER_ORDER = 100;
    public static final int DWRESTFULMETHOD_LOCATE_FILTER_ORDER = RESTFUL_URL_RULE_FILTER_ORDER+1;

    /**
     * 增加設定物件，作為restful標頭的代碼清單
     */
    @Bean("DWRestfulHeaderRepository")
    public DWRestfulHeaderRepository getDWRestfulHeaderRepository(){
        return new DWRestfulHeaderRepository();
    }

    /**
     * 服務解析器的客製化到通用服務項目中
     * @return 服務解析器
     */

    @Bean("DWRestfulServiceParser")
    public DWRestfulServiceDefinitionParser getDWRestfulServiceParser(DWRestfulHeaderRepository dwRestfulHeaderRepository) {
        // The parser receives the repository bean from the method above, so both share one header
        // code list.
        return new DWRestfulServiceDefinitionParser(dwRestfulHeaderRepository);
    }

    @Configuration
    @AutoConfigureAfter(DWContainerAutoConfiguration.class)
    public static class RestfulStandardConfiguration {

        /**
         * The context is used to fetch the filter bean rather than calling the factory method, so
         * the registration wraps the same instance the container created with DWContainerContext.
         */
        @Autowired
        private ApplicationContext context;

        /**
         * 登記restful url 規則解析filter
         */
        @Bean
        public DWRestfulMethodLocateFilter dwRestfulMethodLocateFilterBean(DWContainerContext containerContext) {
            return new DWRestfulMethodLocateFilter(containerContext);
        }

        @Bean
        public FilterRegistrationBean<DWRestfulMethodLocateFilter> dwRestfulMethodLocateFilter() {
            FilterRegistrationBean<DWRestfulMethodLocateFilter> registration = new FilterRegistrationBean<>();
            registration.setFilter(context.getBean(DWRestfulMethodLocateFilter.class));
            registration.addUrlPatterns("/restful/standard/*");

            registration.setOrder(DWRESTFULMETHOD_LOCATE_FILTER_ORDER);
            return registration;
        }
    }

}
