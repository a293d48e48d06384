/*
 * Keeps one Druid pool per tenant in a concurrent map. update builds a new pool from the given
 * settings, swaps it in and closes the pool it replaces. getDataSource returns the tenant's
 * current pool, or null if none was set.
 */
package com.drarenor.gateway.event;

import com.alibaba.druid.pool.DruidDataSource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

/**
 * Applies a tenant's datasource settings: the tenant's DataSource is replaced by one built from
 * them (connections are opened on first use).
 */
public class DWDataSourceEventImpl {

	private final Map<String, DruidDataSource> dataSources = new ConcurrentHashMap<>();

	public Map<String, Object> update(String tenantId, String url, String username, String password) {
		// Only the jdbc: prefix is checked. The IllegalArgumentException is answered as 400 by the
		// controller.
		if (!url.startsWith("jdbc:")) {
			throw new IllegalArgumentException("url must be a jdbc url: " + url);
		}
		DruidDataSource dataSource = new DruidDataSource();
		dataSource.setUrl(url);
		dataSource.setUsername(username);
		dataSource.setPassword(password);
		// put swaps the entry atomically, so a reader gets either the old pool or the new one. The
		// old pool is closed only after it has left the map.
		DruidDataSource old = dataSources.put(tenantId, dataSource);
		if (old != null) {
			old.close();
		}
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("tenantId", tenantId);
		result.put("url", url);
		result.put("username", username);
		// The password is not included in the answer.
		result.put("replaced", old != null);
		return result;
	}

	public DataSource getDataSource(String tenantId) {
		return dataSources.get(tenantId);
	}
}
