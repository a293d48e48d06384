/*
 * Supplies a DWMybatisModuleBeanDefinitionRegistryPostProcessor built from the MyBatis-Plus
 * properties, but only when dap.mybatis.basePackage is configured.
 */
package com.drarenor.app.dao.mybatis.config.module;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusProperties;
import com.drarenor.app.dao.mybatis.config.DWMybatisModuleBeanDefinitionRegistryPostProcessor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ModuleApplicationMybatisConfigure {

	@Bean
	@ConditionalOnProperty(prefix = "dap.mybatis", value = "basePackage")
	DWMybatisModuleBeanDefinitionRegistryPostProcessor moduleBeanDefinitionRegistryPostProcessor(MybatisPlusProperties mybatisPlusProperties) {
		return new DWMybatisModuleBeanDefinitionRegistryPostProcessor(mybatisPlusProperties);
	}
	
}
