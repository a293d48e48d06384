/*
 * Source of service descriptions that DWServiceRepositoryList merges with the others.
 */
package com.drarenor.app.container;

import com.drarenor.app.module.DWServiceInfo;

import java.util.List;

public interface DWServiceRepository {

	List<DWServiceInfo> getServices();
}
