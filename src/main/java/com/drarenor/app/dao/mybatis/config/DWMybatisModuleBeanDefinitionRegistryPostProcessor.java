/*
 * Gives a module context its own MyBatis-Plus session factory and mapper beans. During registry
 * post-processing it registers a factory definition whose supplier, run when the bean is created,
 * looks up the DataSource and builds the factory from the configured mapper locations and alias
 * package. It then scans the packages listed in dap.mybatis.basePackage, split on commas,
 * semicolons or whitespace, with the module's resource loader, and binds every mapper found to
 * that factory by bean name. The environment and resource loader must be injected before
 * postProcessBeanDefinitionRegistry runs.
 */
package com.drarenor.app.dao.mybatis.config;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusProperties;
import com.baomidou.mybatisplus.spring.MybatisSqlSessionFactoryBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.mapper.ClassPathMapperScanner;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.util.StringUtils;

/**
 * In a module context: registers every mapper interface under dap.mybatis.basePackage (found with
 * the module's class loader) on the module's own SqlSessionFactory, which uses the application's
 * DataSource and the mapper XML files that mybatis-plus.mapper-locations finds in the module.
 */
public class DWMybatisModuleBeanDefinitionRegistryPostProcessor implements BeanDefinitionRegistryPostProcessor, EnvironmentAware, ResourceLoaderAware {

	/**
	 * Shared by the registered definition and the scanner, so scanned mappers reference this
	 * factory by name rather than by type.
	 */
	private static final String SQL_SESSION_FACTORY_BEAN_NAME = "dw-module-sqlSessionFactory";

	private final MybatisPlusProperties mybatisPlusProperties;
	private Environment environment;
	private ResourceLoader resourceLoader;

	public DWMybatisModuleBeanDefinitionRegistryPostProcessor(MybatisPlusProperties mybatisPlusProperties) {
		this.mybatisPlusProperties = mybatisPlusProperties;
	}

	@Override
	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	@Override
	public void setResourceLoader(ResourceLoader resourceLoader) {
		this.resourceLoader = resourceLoader;
	}

	@Override
	public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
		registry.registerBeanDefinition(SQL_SESSION_FACTORY_BEAN_NAME, BeanDefinitionBuilder.genericBeanDefinition(SqlSessionFactory.class,
				() -> createSqlSessionFactory(((BeanFactory) registry).getBean(DataSource.class))).getBeanDefinition());
		ClassPathMapperScanner scanner = new ClassPathMapperScanner(registry, environment);
		scanner.setResourceLoader(resourceLoader);
		scanner.setSqlSessionFactoryBeanName(SQL_SESSION_FACTORY_BEAN_NAME);
		// Must run before scan: it installs the include filters, and with no annotation or marker
		// interface set it accepts every interface in the packages.
		scanner.registerFilters();
		// If the property is missing, tokenizeToStringArray returns an empty array and no mapper
		// is registered.
		scanner.scan(StringUtils.tokenizeToStringArray(environment.getProperty("dap.mybatis.basePackage"), ",; \t\n"));
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
	}

	private SqlSessionFactory createSqlSessionFactory(DataSource dataSource) {
		try {
			PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver(resourceLoader);
			List<Resource> mapperLocations = new ArrayList<>();
			// Each pattern may match many files or none; matches are appended in pattern order.
			for (String location : mybatisPlusProperties.getMapperLocations()) {
				mapperLocations.addAll(Arrays.asList(resolver.getResources(location)));
			}
			MybatisSqlSessionFactoryBean factory = new MybatisSqlSessionFactoryBean();
			factory.setDataSource(dataSource);
			factory.setMapperLocations(mapperLocations.toArray(new Resource[0]));
			factory.setTypeAliasesPackage(mybatisPlusProperties.getTypeAliasesPackage());
			return factory.getObject();
		} catch (Exception e) {
			// Any failure, including an unreadable location pattern, surfaces as a creation
			// failure of the named bean with the original cause.
			throw new BeanCreationException(SQL_SESSION_FACTORY_BEAN_NAME, e.getMessage(), e);
		}
	}

}
