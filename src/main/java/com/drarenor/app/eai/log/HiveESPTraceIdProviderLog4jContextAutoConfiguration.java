/*
 * Provides a default ESPTraceIdProvider that reads the trace id from Log4j2's ThreadContext; it is
 * active only when ThreadContext is on the classpath.
 */
package com.drarenor.app.eai.log;

import com.drarenor.app.log.ESPTraceIdProvider;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(value = {ThreadContext.class})
public class HiveESPTraceIdProviderLog4jContextAutoConfiguration {

    /**
     * 从log4j2的ThreadContext取PtxId<br/>
     * application可以注入自己的ESPTraceIdProvider替换这里的默认实现<br/>
     */
    @Bean
    @ConditionalOnMissingBean()
    public ESPTraceIdProvider hiveEspTraceIdProvider(){
        return () -> {
            // The lookup runs on every call, so it returns the calling thread's current PtxId
            // value, or null if none has been put.
            return ThreadContext.get("PtxId");
        };
    }

}
