package com.drarenor.app.service.eai;

import com.drarenor.app.container.DWHeader;
import com.drarenor.app.module.DWServiceInfo;

import java.lang.reflect.Method;

/**
 * A module service method published as an EAI service under its EAI service id.
 */
public class DWEAIHeader extends DWHeader {

	private final String eaiServiceId;

	public DWEAIHeader(DWServiceInfo serviceInfo, Method method, String eaiServiceId) {
		super(serviceInfo, method);
		this.eaiServiceId = eaiServiceId;
	}

	public String getEAIServiceId() {
		return eaiServiceId;
	}
}
