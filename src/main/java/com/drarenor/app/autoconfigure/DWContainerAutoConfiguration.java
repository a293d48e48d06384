/*
 * Builds the container context once, as an import registrar, and only when no DWContainerContext
 * bean exists yet. When registration runs, it binds the service group map from the environment. It
 * also collects ordered header repositories, service repositories and invocation processors from
 * the bean factory and wraps each in its container type. The results are registered as singletons
 * before the context is refreshed. The environment and bean factory arrive through the Aware
 * setters, which Spring calls before registerBeanDefinitions.
 */
package com.drarenor.app.autoconfigure;

import com.drarenor.app.container.DWContainerContext;
import com.drarenor.app.container.DWGroupServiceInvocationProcessor;
import com.drarenor.app.container.DWHeaderRepository;
import com.drarenor.app.container.DWHeaderRepositoryList;
import com.drarenor.app.container.DWServiceInvocationProcessor;
import com.drarenor.app.container.DWServiceRepository;
import com.drarenor.app.container.DWServiceRepositoryList;
import com.drarenor.app.container.properties.ServiceGroupProperties;
import com.drarenor.app.service.DWServiceLookupProcessor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.bind.BindResult;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;

/**
 * If the application defines its own DWContainerContext, this whole configuration and its imported
 * registrar are skipped.
 */
@Configuration
@ConditionalOnMissingBean(DWContainerContext.class)
@Import({DWContainerAutoConfiguration.DWContainerBeanProcessorsRegistrar.class})
public class DWContainerAutoConfiguration {

	public static class DWContainerBeanProcessorsRegistrar implements ImportBeanDefinitionRegistrar, EnvironmentAware,BeanFactoryAware {

		private Environment environment;
		private ConfigurableListableBeanFactory beanFactory;

		@Override
		public void setEnvironment(Environment environment) {
			this.environment = environment;
		}

		@Override
		public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
			// Only a configurable listable factory is kept; otherwise the field stays null, and
			// registerBeanDefinitions depends on it for every lookup.
			if (beanFactory instanceof ConfigurableListableBeanFactory) {
				this.beanFactory = (ConfigurableListableBeanFactory) beanFactory;
			}
		}

		/**
		 * Binds everything under dap.service.group as a map keyed by group name and copies each
		 * key into its properties via setName. For example, dap.service.group.a.* yields one entry
		 * named a. When nothing is bound, orElseGet supplies an empty map, so the list is empty.
		 */
		public List<ServiceGroupProperties> loadGroupProperties() {
			Binder binder   = Binder.get(environment);
			BindResult<Map<String,ServiceGroupProperties>>  result = binder.bind(
				"dap.service.group",
				Bindable.mapOf(String.class, ServiceGroupProperties.class)
			);
			Map<String,ServiceGroupProperties>  resultMap         = result.orElseGet(HashMap::new);

			return resultMap.entrySet()
					.stream().map(entry -> {
						ServiceGroupProperties groupProperties = entry.getValue();
						groupProperties.setName(entry.getKey());
						return groupProperties;
					}).collect(Collectors.toList());
		}

		@Override
		public void registerBeanDefinitions(
				AnnotationMetadata importingClassMetadata,
				BeanDefinitionRegistry registry) {

			// 加載分組配置
			List<ServiceGroupProperties>  propertyList = loadGroupProperties();

			// #region => Register DWHeaderRepositoryList
				List<DWHeaderRepository> headerRepositories = DWAutoConfigureUtils.getOrderedBeansOfType(
					this.beanFactory, DWHeaderRepository.class
				);

				// 分組路由容器
				DWHeaderRepositoryList headerRepositoryList = new DWHeaderRepositoryList(propertyList);
				headerRepositoryList.setRepositories(headerRepositories);
			// #endregion

			// #region => Register DWServiceRepositoryList
				List<DWServiceRepository> serviceRepositories = DWAutoConfigureUtils.getOrderedBeansOfType(
					this.beanFactory, DWServiceRepository.class
				);

				DWServiceRepositoryList serviceRepositoryList = new DWServiceRepositoryList();
				serviceRepositoryList.setRepositories(serviceRepositories);
			// #endregion

			// #region => Register DWServiceInvokerList
				List<DWServiceInvocationProcessor> serviceInvocations =
					DWAutoConfigureUtils.getOrderedBeansOfType(this.beanFactory, DWServiceInvocationProcessor.class);

				// 確認是否存在默認攔截器
				DWServiceInvocationProcessor groupInvocation = serviceInvocations.stream()
					.filter(processor -> processor instanceof DWGroupServiceInvocationProcessor)
					.findAny().orElse(null);

				// 如果不存在默認攔截器,則默認添加
				if(groupInvocation == null) {
					// A default group processor is inserted at index 0, ahead of the sorted
					// processors, only when none of the collected processors is of that type. An
					// existing bean of that type keeps its sorted position.
					serviceInvocations.add(0, new DWGroupServiceInvocationProcessor());
				}

				// The array is sized after any default has been added, so toArray fills it in
				// place.
				DWServiceInvocationProcessor[] serviceInvocationArrays =
					new DWServiceInvocationProcessor[serviceInvocations.size()];
				serviceInvocations.toArray(serviceInvocationArrays);

				// This is a lookup by type, so a single DWServiceLookupProcessor bean, or a
				// primary one, must be resolvable at this point.
				DWServiceLookupProcessor lookupProcessor = this.beanFactory.getBean(DWServiceLookupProcessor.class);

				// 容器上下文
				DWContainerContext containerContext = new DWContainerContext(
					headerRepositoryList, serviceRepositoryList, serviceInvocationArrays, lookupProcessor
				);

				// The three objects are registered as ready-made singletons under fixed names, not
				// as bean definitions, so they skip normal bean post-processing. refresh is called
				// only after all three are registered.
				beanFactory.registerSingleton("DWHeaderRepository", headerRepositoryList);
				beanFactory.registerSingleton("DWServiceRepository", serviceRepositoryList);
				beanFactory.registerSingleton("DWContainerContext", containerContext);

				// 容器上下文完成初始化
				containerContext.refresh();
			// #endregion
		}
	}
}
