/*
 * Builds a new list on each call by joining every repository's services in list order.
 * setRepositories must run before getServices.
 */
package com.drarenor.app.container;

import com.drarenor.app.module.DWServiceInfo;

import java.util.List;
import java.util.stream.Collectors;

public class DWServiceRepositoryList {

	private List<DWServiceRepository> repositories;

	public void setRepositories(List<DWServiceRepository> repositories) {
		this.repositories = repositories;
	}

	public List<DWServiceInfo> getServices() {
		return repositories.stream().flatMap(repository -> repository.getServices().stream()).collect(Collectors.toList());
	}
}
