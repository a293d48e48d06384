package com.drarenor.gateway.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the kanban user info of a tenant: the "users" of the initialization data
 * ({"tenantId", "users": [{"userId", "userName"}]}) replace the tenant's users.
 */
public class KanbanUserInfoSyncInit implements DWInitializationEvent {

	private final Map<String, Map<String, String>> tenantUsers = new ConcurrentHashMap<>();

	@Override
	@SuppressWarnings("unchecked")
	public Object initialize(Map<String, Object> data) {
		Object tenantId = data.get("tenantId");
		if (tenantId == null) {
			throw new IllegalArgumentException("tenantId is required");
		}
		Map<String, String> users = new LinkedHashMap<>();
		for (Map<String, Object> user : (List<Map<String, Object>>) data.getOrDefault("users", List.of())) {
			users.put(String.valueOf(user.get("userId")), String.valueOf(user.get("userName")));
		}
		tenantUsers.put(tenantId.toString(), users);
		return Map.of("tenantId", tenantId, "synced", users.size());
	}

	public Map<String, String> getUsers(String tenantId) {
		return tenantUsers.getOrDefault(tenantId, Map.of());
	}
}
