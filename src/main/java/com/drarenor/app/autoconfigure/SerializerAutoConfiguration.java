/*
 * Declares the DAO data set, row, query element, object and file serializer and deserializer beans
 * under fixed names, each created with its no-arg constructor. @DependsOn makes the dw-json-config
 * bean initialize before this configuration, so whatever it sets up exists before these beans are
 * built.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.dao.serializer.DWDataSetDeserializer;
import com.drarenor.app.dao.serializer.DWDataSetSerializer;
import com.drarenor.app.dao.serializer.DWObjectSerializer;
import com.drarenor.app.dao.serializer.DWQueryElementDeserializer;
import com.drarenor.app.dao.serializer.DWRowHashMapSerializer;
import com.drarenor.app.json.gson.serializer.DWFileSerializer;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;

@DependsOn("dw-json-config")
@Configuration
public class SerializerAutoConfiguration {

    /**
     * Each bean name equals the class's simple name, so lookups by name depend on these exact
     * strings rather than the method names.
     */
    @Bean(name = "DWObjectSerializer")
    public DWObjectSerializer objectSerializer() {
        return new DWObjectSerializer();
    }

    @Bean(name = "DWRowHashMapSerializer")
    public DWRowHashMapSerializer rowHashMapSerializer() {
        return new DWRowHashMapSerializer();
    }

    @Bean(name = "DWQueryElementDeserializer")
    public DWQueryElementDeserializer queryElementDeserializer() {
        return new DWQueryElementDeserializer();
    }

    @Bean(name = "DWDataSetSerializer")
    public DWDataSetSerializer dataSetSerializer() {
        return new DWDataSetSerializer();
    }

    @Bean(name = "DWDataSetDeserializer")
    public DWDataSetDeserializer dataSetDeserializer() {
        return new DWDataSetDeserializer();
    }

    @Bean(name = "DWFileSerializer")
    public DWFileSerializer dwfileSerializer() {
        return new DWFileSerializer();
    }

}
