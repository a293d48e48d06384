/*
 * Supplies the fallback ESPTraceIdProvider for classpaths without Log4j2's ThreadContext, reading
 * the trace id from the Slf4j MDC instead. Its class condition is the exact opposite of the Log4j2
 * variant, so at most one of the two hiveEspTraceIdProvider beans is defined.
 */
package com.drarenor.app.eai.log;

import com.drarenor.app.log.ESPTraceIdProvider;

import org.slf4j.MDC;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnMissingClass(value = "org.apache.logging.log4j.ThreadContext")
public class HiveESPTraceIdProviderSlf4jContextAutoConfiguration {

    /**
     * log4j2不存在时，从slf4j的MDC取PtxId<br/>
     * application可以注入自己的ESPTraceIdProvider替换这里的默认实现<br/>
     */
    @Bean
    @ConditionalOnMissingBean()
    public ESPTraceIdProvider hiveEspTraceIdProvider(){
        return () -> {
            // Read from the current thread's MDC on each call; null when that thread has no value
            // under PtxId.
            return MDC.get("PtxId");
        };
    }
}
