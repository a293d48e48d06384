/*
 * Installs a Log4j2-backed ESP logger into DapLogService when Log4j2's RollingFileAppender class
 * is on the classpath and espDapLogIsDynamicLogger is true or unset. The constructor does the
 * work, so it runs once when Spring instantiates this configuration.
 * HiveESPStaticLoggerAutoConfiguration handles the fallback: its condition matches when that class
 * is missing or the property is false.
 */
package com.drarenor.app.eai.log;

import com.drarenor.app.log.ESPTraceIdProvider;
import com.drarenor.app.log.log4j2.Log4j2ESPLogger;
import com.drarenor.app.log.service.DapLogService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(name="org.apache.logging.log4j.core.appender.RollingFileAppender")
@ConditionalOnProperty(name = "espDapLogIsDynamicLogger", havingValue = "true", matchIfMissing = true)
public class HiveESPDynamicLog4jLoggerAutoConfiguration {


    //region console log

    private static Log log = LogFactory.getLog(HiveESPDynamicLog4jLoggerAutoConfiguration.class);

    //endregion console log


    //region constructor

    /**
     * log4j2存在时，ESP日志使用log4j2实现类，否则使用slf4j的实现类<br/>
     */
    public HiveESPDynamicLog4jLoggerAutoConfiguration(ObjectProvider<ESPTraceIdProvider> traceIdProviderInstanceProvider) {

        log.info("dap-hive HiveESPDynamicLog4jLoggerAutoConfiguration ready to init Log4j2ESPLogger...");
        Log4j2ESPLogger espLogger = new Log4j2ESPLogger(null);
        // getIfAvailable with a null-returning supplier passes null as the trace-id provider when
        // no ESPTraceIdProvider bean exists, instead of failing startup.
        DapLogService.setEspLogLogger(espLogger, traceIdProviderInstanceProvider.getIfAvailable(() -> null));
    }

    //endregion
}
