/*
 * When Spring creates this configuration bean, its constructor registers
 * ModuleApplicationMybatisConfigure with DWModuleSpringUtils as a module configuration class; it
 * declares no beans of its own.
 */
package com.drarenor.app.dao.mybatis.config;

import com.drarenor.app.dao.mybatis.config.module.ModuleApplicationMybatisConfigure;
import com.drarenor.app.module.spring.DWModuleSpringUtils;

import org.springframework.context.annotation.Configuration;

@Configuration
public class DWMyBatisModuleAutoConfiguration {
    public DWMyBatisModuleAutoConfiguration(){
        DWModuleSpringUtils.registerModuleConfigurationClass(ModuleApplicationMybatisConfigure.class);
    }
}
