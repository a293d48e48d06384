package com.drarenor.app.module;

import com.drarenor.app.service.DWServiceGroupInfoProvider;

/**
 * In modular mode a service's group is its module.
 */
public class DWModularServiceModuleInfoProvider implements DWServiceGroupInfoProvider {

	@Override
	public String getGroupName(DWServiceInfo serviceInfo) {
		return serviceInfo.getModuleName();
	}
}
