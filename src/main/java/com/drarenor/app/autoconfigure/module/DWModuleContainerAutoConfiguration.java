/*
 * Registers default service-container beans for modular deployments, applied only when both the
 * ModuleBoot class and DWModuleClassLoader are on the classpath. It is ordered before
 * DWContainerAutoConfiguration. Each of the three beans, a Spring-based service builder, a module
 * service lookup processor and a module info provider, is skipped when a bean of its guarded type
 * already exists. The builder is also stored statically on DWServiceInfo.
 */
package com.drarenor.app.autoconfigure.module;

import com.drarenor.app.autoconfigure.DWContainerAutoConfiguration;
import com.drarenor.app.module.DWModularServiceModuleInfoProvider;
import com.drarenor.app.module.DWModuleClassLoader;
import com.drarenor.app.module.DWModuleServiceProcessor;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.module.spring.DWSpringServiceBuilder;
import com.drarenor.app.service.DWServiceBeanNameGenerator;
import com.drarenor.app.service.DWServiceBuilder;
import com.drarenor.app.service.DWServiceDefinitionParser;
import com.drarenor.app.service.DWServiceGroupInfoProvider;
import com.drarenor.app.service.DWServiceLookupProcessor;
import com.drarenor.app.service.commons.config.DWServiceCommonsProvider;

import java.util.List;

import javax.annotation.Nullable;

import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

@AutoConfigureBefore(DWContainerAutoConfiguration.class)
@ConditionalOnClass(name = {"com.drarenor.module.boot.ModuleBoot"}, value = DWModuleClassLoader.class)
public class DWModuleContainerAutoConfiguration {

	@ConditionalOnMissingBean(value = DWServiceBuilder.class)
	@Bean(name = "dw-service-builder")
	public DWServiceBuilder getDWSpringServiceBuilder(Environment environment, DWServiceBeanNameGenerator serviceBeanNameGenerator) {
		// An absent property gives null, which Boolean.parseBoolean treats as false; only a
		// case-insensitive "true" enables type-based lookup.
		String useTypeLookupBeanString = environment.getProperty("dap.service.use-type-based-bean-lookup");
		DWServiceBuilder builder = new DWSpringServiceBuilder(Boolean.parseBoolean(useTypeLookupBeanString), serviceBeanNameGenerator);
		// Stored statically as well as returned, so DWServiceInfo uses the same builder instance
		// as the container.
		DWServiceInfo.setServiceBuilder(builder);
		return builder;
	}
	
	@ConditionalOnMissingBean(value = DWServiceLookupProcessor.class)
	@Bean(name = "dw-service-lookup-processor")
	public DWModuleServiceProcessor getDWModuleServiceProcessor(List<DWServiceDefinitionParser> serviceDefParsers
			, @Nullable DWServiceCommonsProvider serviceCommonsProvider) {
		DWModuleServiceProcessor processor = new DWModuleServiceProcessor(serviceDefParsers);
		// Without a commons provider bean the processor keeps whatever commons lists its
		// constructor set.
		if(serviceCommonsProvider != null) {
			processor.setCommonsInterfaces(serviceCommonsProvider.getInterfaceServices());
			processor.setCommonsImplements(serviceCommonsProvider.getImplementServices());
		}
		return processor;
	}
	
	@ConditionalOnMissingBean(value = DWServiceGroupInfoProvider.class)
	@Bean(name = "dw-service-group-info-provider")
	public DWServiceGroupInfoProvider getServiceGroupInfoProvider() {
		return new DWModularServiceModuleInfoProvider();
	}
}
