/*
 * Installs an Slf4j-backed ESP logger into DapLogService as the fallback to the Log4j2 dynamic
 * logger. The nested AnyNestedCondition applies the class when Log4j2's RollingFileAppender is
 * absent or when espDapLogIsDynamicLogger is explicitly false. As in the dynamic variant, the
 * constructor registers the logger once, when Spring instantiates the class.
 */
package com.drarenor.app.eai.log;

import com.drarenor.app.log.ESPTraceIdProvider;
import com.drarenor.app.log.service.DapLogService;
import com.drarenor.app.log.slf4j.Slf4jESPLogger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.AnyNestedCondition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.ConfigurationCondition;

@Conditional(HiveESPStaticLoggerAutoConfiguration.Slf4jESPLoggerCondition.class)
public class HiveESPStaticLoggerAutoConfiguration {


    //region console log

    private static Log log = LogFactory.getLog(HiveESPStaticLoggerAutoConfiguration.class);

    //endregion console log


    //region constructor

    /**
     * log4j2不存在或明确关闭动态日志时，ESP日志使用slf4j的实现类<br/>
     */
    public HiveESPStaticLoggerAutoConfiguration(ObjectProvider<ESPTraceIdProvider> traceIdProviderInstanceProvider) {

        log.info("ESPStaticLoggerAutoConfiguration ready to init Slf4jESPLogger...");
        Slf4jESPLogger espLogger = new Slf4jESPLogger();
        DapLogService.setEspLogLogger(espLogger, traceIdProviderInstanceProvider.getIfAvailable(() -> null));
    }

    //endregion


    public static class Slf4jESPLoggerCondition extends AnyNestedCondition {

        public Slf4jESPLoggerCondition() {
            // PARSE_CONFIGURATION evaluates the nested conditions while the configuration class is
            // parsed, so the whole class is accepted or skipped before any of its content is
            // registered.
            super(ConfigurationCondition.ConfigurationPhase.PARSE_CONFIGURATION);
        }

        /**
         * Matches on the classpath alone, so an app without Log4j2 core always falls back here,
         * whatever the property says.
         */
        @ConditionalOnMissingClass("org.apache.logging.log4j.core.appender.RollingFileAppender")
        static class RollingFileAppenderNotPresentCondition {

        }

        /**
         * Matches only when the property is present and equals false; a missing property does not
         * match, so the dynamic logger stays the default when Log4j2 is available.
         */
        @ConditionalOnProperty(name = "espDapLogIsDynamicLogger", havingValue = "false", matchIfMissing = false)
        static class PropertyCondition {

        }
    }

}
