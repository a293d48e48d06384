package com.drarenor.app.service.eai;

import com.drarenor.app.module.DWModuleConfigUtils;
import com.drarenor.app.module.DWServiceInfo;
import com.drarenor.app.service.DWServiceDefinitionParser;

import java.lang.reflect.Method;

/**
 * Publishes a service method as an EAI service when its module's module.properties names an EAI
 * service id for it: eai.&lt;ServiceInterface&gt;.&lt;method&gt;=&lt;EAI service id&gt;.
 */
public class DWEAIServiceDefinitionParser implements DWServiceDefinitionParser {

	private final DWEAIHeaderRepository eaiHeaderRepository;

	public DWEAIServiceDefinitionParser(DWEAIHeaderRepository eaiHeaderRepository) {
		this.eaiHeaderRepository = eaiHeaderRepository;
	}

	@Override
	public void parse(DWServiceInfo serviceInfo) {
		for (Method method : serviceInfo.getServiceInterface().getMethods()) {
			String eaiServiceId = DWModuleConfigUtils.getProperty(serviceInfo.getModuleName(),
					"eai." + serviceInfo.getServiceName() + "." + method.getName());
			if (eaiServiceId != null && !eaiServiceId.isBlank())
				eaiHeaderRepository.addHeader(new DWEAIHeader(serviceInfo, method, eaiServiceId.trim()));
		}
	}
}
