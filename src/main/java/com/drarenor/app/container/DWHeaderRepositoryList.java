package com.drarenor.app.container;

import com.drarenor.app.container.properties.ServiceGroupProperties;

import java.util.List;
import java.util.Map;

/**
 * Asks each header repository in turn. A call that none knows, whose module is a service group
 * with a url, goes to that group.
 */
public class DWHeaderRepositoryList {

	private final List<ServiceGroupProperties> groups;
	private List<DWHeaderRepository> repositories;

	public DWHeaderRepositoryList(List<ServiceGroupProperties> groups) {
		this.groups = groups;
	}

	public void setRepositories(List<DWHeaderRepository> repositories) {
		this.repositories = repositories;
	}

	public DWHeader getHeader(String moduleName, String serviceName, String methodName, Map<String, Object> parameters) {
		for (DWHeaderRepository repository : repositories) {
			DWHeader header = repository.getHeader(moduleName, serviceName, methodName, parameters);
			if (header != null) {
				return header;
			}
		}
		return groups.stream().filter(group -> moduleName.equals(group.getName()) && group.getUrl() != null)
				.findFirst().map(group -> new DWHeader(moduleName, serviceName, methodName, group.getUrl())).orElse(null);
	}
}
