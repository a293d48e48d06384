/*
 * Sets up the service chain's identity and printer type when the feature is enabled, and always
 * exposes one container processor that holds every DWInvokerBeanProcessor bean in the context. The
 * constructor also records this class with DWModuleSpringUtils.
 */
package com.drarenor.app.autoconfigure.servicechain;

import com.drarenor.app.autoconfigure.condition.DWServiceChainEnableCondition;
import com.drarenor.app.module.spring.DWModuleSpringUtils;
import com.drarenor.app.service.processor.DWInvokerBeanContainerBeanProcessor;
import com.drarenor.app.service.processor.DWInvokerBeanProcessor;
import com.drarenor.app.service.utils.DWServiceChainUtils;

import java.util.List;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class DWServiceChainAutoConfiguration {

	public DWServiceChainAutoConfiguration(){
		// The registration happens when Spring creates this configuration instance.
		DWModuleSpringUtils.registerModuleConfigurationClass(DWServiceChainAutoConfiguration.class);
	}

	/**
	 * Declared static, so Spring can call it without first creating this configuration instance.
	 */
	@Bean(value = "DWInvokerBeanDefaultProcessor")
	public static DWInvokerBeanContainerBeanProcessor getDWInvokerBeanDefaultProcessor(Environment environment, ObjectProvider<List<DWInvokerBeanProcessor>> invokerBeanProcessorListProvider) {
		// set service identity
		if(DWServiceChainEnableCondition.isEnabled()){
			String customId = environment.getProperty("dwServiceChainCustomId", "");
			// A custom id that is empty or still holds the literal "@dwServiceChainCustomId@"
			// falls back to appId. For example, dwServiceChainCustomId=@dwServiceChainCustomId@
			// with appId=orders sets the identity to "orders".
			if(customId == null || customId.isEmpty() || customId.equals("@dwServiceChainCustomId@")) {
				DWServiceChainUtils.setIdentity(environment.getProperty("appId", ""));
			}else {
				DWServiceChainUtils.setIdentity(customId);
			}

			// set printer type for this service
			DWServiceChainUtils.setPrinterType(environment.getProperty("dwServiceChainReceivedPrinterType", ""));
		}

		DWInvokerBeanContainerBeanProcessor beanProcessor = new DWInvokerBeanContainerBeanProcessor();

		// register user defined bean processor to DWInvokerBeanContainerBeanProcessor
		List<DWInvokerBeanProcessor> invokerBeanProcessorList = invokerBeanProcessorListProvider.getIfAvailable();
		if(invokerBeanProcessorList != null){
			invokerBeanProcessorList.forEach(ib -> beanProcessor.registerProcessor(ib));
		}
		return beanProcessor;
	}
}
