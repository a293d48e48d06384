/*
 * Builds the message-queue client bean when the enable condition matches, reading connection
 * settings from the Spring environment and combining them with the container context and app id.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.autoconfigure.condition.DWMqEnableCondition;
import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.serviceclient.mq.DWMq;
import com.drarenor.app.serviceclient.mq.DWMqInfo;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
@Conditional(DWMqEnableCondition.class)
public class DWMqAutoConfiguration {

    @Bean(name = "dw-mq")
    public DWMq mq(Environment env, DWContainerContext dwContainerContext) {

        String appId = env.getProperty("appId");
        String basic = env.getProperty("dwMqBasic");
        // Only the protocol has a default ("http"); the other properties are null when unset and
        // are passed on unchanged.
        String protocol = env.getProperty("dwMqProtocol","http");
        String host = env.getProperty("dwMqHost");
        String port = env.getProperty("dwMqPort");

        DWMqInfo dwMqInfo = new DWMqInfo(basic,protocol,host,port);

        // The bean name is "dw-mq".
        return new DWMq(dwContainerContext,appId , dwMqInfo);
    }
}
