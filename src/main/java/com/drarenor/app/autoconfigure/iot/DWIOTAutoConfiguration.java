/*
 * Builds the MQTT settings bean from environment properties, giving defaults to missing values. It
 * also stores the same object through a static setter, so code outside the container can read it.
 * Numeric settings fall back to their defaults when empty or when still holding an unreplaced
 * "@name@" placeholder.
 */
package com.drarenor.app.autoconfigure.iot;

import com.drarenor.app.iot.mqtt.DWMqttProperties;

import java.util.Objects;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class DWIOTAutoConfiguration {

    /**
     * 儲存在 DWMqttProperties class 裏
     */
    @Bean(name = "dw-mqtt-properties")
    public DWMqttProperties getProperties(Environment environment) {
    	//mqtt相關設定值
    	DWMqttProperties properties = new DWMqttProperties();
        // Host has no default, so it is null when the property is absent.
        properties.setHost(environment.getProperty("mqttSrvHost"));
        properties.setUsername(environment.getProperty("mqttSrvUsername", ""));
        properties.setPassword(environment.getProperty("mqttSrvPassword", ""));
        // parseBoolean yields true only for "true" in any letter case; any other value, such as
        // "yes", gives false.
        properties.setAutoReconnect(Boolean.parseBoolean(environment.getProperty("mqttSrvReconnect", "true")));
        properties.setCleanSession(Boolean.parseBoolean(environment.getProperty("mqttSrvCleanSession", "false")));
        properties.setTopicRetained(Boolean.parseBoolean(environment.getProperty("mqttTopicRetained", "true")));
        // mqtt client id
        properties.setClientId(environment.getProperty("mqttSrvClientId", "superman999"));
        
        // The getProperty default applies only when the key is absent, so empty and placeholder
        // values are caught by the check below. For example, "@mqttSrvConnectTimeout@" becomes
        // "5000" and parses to 5000. Other non-numeric text makes parseInt throw.
        String mqttSrvConnectTimeoutString = environment.getProperty("mqttSrvConnectTimeout", "5000");
        if (mqttSrvConnectTimeoutString.isEmpty() || Objects.equals("@mqttSrvConnectTimeout@", mqttSrvConnectTimeoutString)) {
            mqttSrvConnectTimeoutString = "5000";
        }
        // mqtt client 建立 connect 時間
        properties.setConnectTimeout(Integer.parseInt(mqttSrvConnectTimeoutString));

        // Same fallback for QoS: "", absent or "@mqttTopicQos@" all give 1.
        String mqttTopicQosString = environment.getProperty("mqttTopicQos", "1");
        if (mqttTopicQosString.isEmpty() || Objects.equals("@mqttTopicQos@", mqttTopicQosString)) {
            mqttTopicQosString = "1";
        }
        // mqtt QOS 設定
        properties.setTopicQos(Integer.parseInt(mqttTopicQosString));

        // Parsed as a long, with 10000 as the fallback.
        String mqttWaitForCompletionString = environment.getProperty("mqttWaitForCompletion", "10000");
        if (mqttWaitForCompletionString.isEmpty() || Objects.equals("@mqttWaitForCompletion@", mqttWaitForCompletionString)) {
            mqttWaitForCompletionString = "10000";
        }
        // mqtt 等待完成時間
        properties.setWaitForCompletion(Long.parseLong(mqttWaitForCompletionString));
        // Published statically before returning, so the static copy and the bean are the same
        // instance.
        DWMqttProperties.setProperties(properties);
        
        return properties;
    }

}
