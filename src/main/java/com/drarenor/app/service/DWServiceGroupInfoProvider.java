package com.drarenor.app.service;

import com.drarenor.app.module.DWServiceInfo;

/**
 * Gives the name of the group a service belongs to.
 */
public interface DWServiceGroupInfoProvider {

	String getGroupName(DWServiceInfo serviceInfo);
}
